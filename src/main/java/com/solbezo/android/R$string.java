package com.solbezo.android;

/**
 * Holds one int ID per string resource. Each ID has the Android layout 0xPPTTEEEE: package byte
 * 0x7f, type byte 0x11 shared by every entry here, and a 16-bit entry index. The int carries no
 * text, so it must be resolved through Resources or Context lookups before it can be shown.
 */
public final class R$string {
  /**
   * Entry indexes start at 0x0000 and rise by one with no gaps, in ASCII order of the names, so
   * capitalised names like this one come before every lowercase name.
   */
  public static final int Arc_Trainer = 0x7f110000;
  public static final int Barre = 0x7f110001;
  public static final int Bootcamp = 0x7f110002;
  public static final int Calisthenics = 0x7f110003;
  public static final int Climbing_Stairs = 0x7f110004;
  public static final int Core_Strength_Training = 0x7f110005;
  public static final int Crossfit = 0x7f110006;
  public static final int Cycling = 0x7f110007;
  public static final int Dancing = 0x7f110008;
  public static final int Group_Workout = 0x7f110009;
  public static final int HIIT = 0x7f11000a;
  public static final int Interval_Training = 0x7f11000b;
  public static final int Meditation = 0x7f11000c;
  public static final int Pilates = 0x7f11000d;
  public static final int Rowing_Machine = 0x7f11000e;
  public static final int Step_Machine = 0x7f11000f;
  public static final int Zumba = 0x7f110010;
  /**
   * This first lowercase name comes straight after Zumba because uppercase letters sort before
   * lowercase. Example: 0x7f110011 splits into package 0x7f, type 0x11 and index 0x0011, which is
   * 17.
   */
  public static final int a11y_no_data = 0x7f110011;
  public static final int a11y_no_permission = 0x7f110012;
  /**
   * Example: 0x7f110013 has entry index 0x13, which is 19, making it the twentieth string since
   * counting starts at zero.
   */
  public static final int a11y_template_range = 0x7f110013;
  /**
   * Because the indexes stay dense and sorted, adding or renaming a name ahead of an entry shifts
   * that entry's number. These values must not be stored in preferences, files or saved state and
   * read back later; keep the resource name or the text instead.
   */
  public static final int abc_action_bar_home_description = 0x7f110014;
  public static final int abc_action_bar_up_description = 0x7f110015;
  public static final int abc_action_menu_overflow_description = 0x7f110016;
  public static final int abc_action_mode_done = 0x7f110017;
  public static final int abc_activity_chooser_view_see_all = 0x7f110018;
  public static final int abc_activitychooserview_choose_application = 0x7f110019;
  public static final int abc_capital_off = 0x7f11001a;
  public static final int abc_capital_on = 0x7f11001b;
  public static final int abc_menu_alt_shortcut_label = 0x7f11001c;
  public static final int abc_menu_ctrl_shortcut_label = 0x7f11001d;
  public static final int abc_menu_delete_shortcut_label = 0x7f11001e;
  public static final int abc_menu_enter_shortcut_label = 0x7f11001f;
  public static final int abc_menu_function_shortcut_label = 0x7f110020;
  public static final int abc_menu_meta_shortcut_label = 0x7f110021;
  public static final int abc_menu_shift_shortcut_label = 0x7f110022;
  public static final int abc_menu_space_shortcut_label = 0x7f110023;
  public static final int abc_menu_sym_shortcut_label = 0x7f110024;
  public static final int abc_prepend_shortcut_label = 0x7f110025;
  public static final int abc_search_hint = 0x7f110026;
  public static final int abc_searchview_description_clear = 0x7f110027;
  public static final int abc_searchview_description_query = 0x7f110028;
  public static final int abc_searchview_description_search = 0x7f110029;
  public static final int abc_searchview_description_submit = 0x7f11002a;
  public static final int abc_searchview_description_voice = 0x7f11002b;
  public static final int abc_shareactionprovider_share_with = 0x7f11002c;
  public static final int abc_shareactionprovider_share_with_application = 0x7f11002d;
  public static final int abc_toolbar_collapse_description = 0x7f11002e;
  public static final int action_deep_link = 0x7f11002f;
  public static final int activityTypeLabel = 0x7f110030;
  public static final int aerobics = 0x7f110031;
  public static final int allow = 0x7f110032;
  public static final int androidx_startup = 0x7f110033;
  public static final int app_name = 0x7f110034;
  public static final int application_error = 0x7f110035;
  public static final int biking_spinning = 0x7f110036;
  public static final int boxing = 0x7f110037;
  public static final int bug_reporting_thanks = 0x7f110038;
  public static final int buttons_rect_bottom_center = 0x7f110039;
  public static final int buttons_rect_bottom_left = 0x7f11003a;
  public static final int buttons_rect_bottom_right = 0x7f11003b;
  public static final int buttons_rect_left_bottom = 0x7f11003c;
  public static final int buttons_rect_left_center = 0x7f11003d;
  public static final int buttons_rect_left_top = 0x7f11003e;
  public static final int buttons_rect_right_bottom = 0x7f11003f;
  public static final int buttons_rect_right_center = 0x7f110040;
  public static final int buttons_rect_right_top = 0x7f110041;
  public static final int buttons_rect_top_center = 0x7f110042;
  public static final int buttons_rect_top_left = 0x7f110043;
  public static final int buttons_rect_top_right = 0x7f110044;
  public static final int buttons_round_bottom_center = 0x7f110045;
  public static final int buttons_round_bottom_left = 0x7f110046;
  public static final int buttons_round_bottom_left_lower = 0x7f110047;
  public static final int buttons_round_bottom_left_upper = 0x7f110048;
  public static final int buttons_round_bottom_right = 0x7f110049;
  public static final int buttons_round_bottom_right_lower = 0x7f11004a;
  public static final int buttons_round_bottom_right_upper = 0x7f11004b;
  public static final int buttons_round_center_left = 0x7f11004c;
  public static final int buttons_round_center_right = 0x7f11004d;
  public static final int buttons_round_top_center = 0x7f11004e;
  public static final int buttons_round_top_left = 0x7f11004f;
  public static final int buttons_round_top_left_lower = 0x7f110050;
  public static final int buttons_round_top_left_upper = 0x7f110051;
  public static final int buttons_round_top_right = 0x7f110052;
  public static final int buttons_round_top_right_lower = 0x7f110053;
  public static final int buttons_round_top_right_upper = 0x7f110054;
  public static final int buy_button = 0x7f110055;
  public static final int check_license = 0x7f110056;
  public static final int checking_license = 0x7f110057;
  public static final int circuit_training = 0x7f110058;
  public static final int close_drawer = 0x7f110059;
  public static final int close_sheet = 0x7f11005a;
  public static final int collapsed = 0x7f11005b;
  /**
   * These entries sit together only because they share a prefix. The ordering follows the names,
   * not what the strings are used for.
   */
  public static final int common_google_play_services_enable_button = 0x7f11005c;
  public static final int common_google_play_services_enable_text = 0x7f11005d;
  public static final int common_google_play_services_enable_title = 0x7f11005e;
  public static final int common_google_play_services_install_button = 0x7f11005f;
  public static final int common_google_play_services_install_text = 0x7f110060;
  public static final int common_google_play_services_install_title = 0x7f110061;
  public static final int common_google_play_services_notification_channel_name = 0x7f110062;
  public static final int common_google_play_services_notification_ticker = 0x7f110063;
  public static final int common_google_play_services_unknown_issue = 0x7f110064;
  public static final int common_google_play_services_unsupported_text = 0x7f110065;
  public static final int common_google_play_services_update_button = 0x7f110066;
  public static final int common_google_play_services_update_text = 0x7f110067;
  public static final int common_google_play_services_update_title = 0x7f110068;
  public static final int common_google_play_services_updating_text = 0x7f110069;
  public static final int common_google_play_services_wear_update_text = 0x7f11006a;
  public static final int common_open_on_phone = 0x7f11006b;
  public static final int common_signin_button_text = 0x7f11006c;
  public static final int common_signin_button_text_long = 0x7f11006d;
  public static final int complicationDrawable_noDataText = 0x7f11006e;
  public static final int complicationDrawable_textTypeface = 0x7f11006f;
  public static final int complicationDrawable_titleTypeface = 0x7f110070;
  public static final int copy = 0x7f110071;
  public static final int crash_dialog_comment_prompt = 0x7f110072;
  public static final int crash_dialog_ok_toast = 0x7f110073;
  public static final int crash_dialog_text = 0x7f110074;
  public static final int crash_dialog_title = 0x7f110075;
  public static final int crash_toast_text = 0x7f110076;
  public static final int crash_toast_text_report_prepared = 0x7f110077;
  /**
   * As static final ints, these constants are copied into every class that reads them when that
   * class is compiled. Editing a value here without rebuilding those classes leaves them holding
   * the old number.
   */
  public static final int deep_link_fmt = 0x7f110078;
  public static final int default_error_message = 0x7f110079;
  public static final int default_popup_window_title = 0x7f11007a;
  public static final int dialog = 0x7f11007b;
  public static final int dismiss_overlay_button_label = 0x7f11007c;
  public static final int dont_allow = 0x7f11007d;
  public static final int dropdown_menu = 0x7f11007e;
  public static final int elliptical = 0x7f11007f;
  public static final int end_text = 0x7f110080;
  public static final int eula_accept = 0x7f110081;
  public static final int eula_refuse = 0x7f110082;
  public static final int eula_title = 0x7f110083;
  public static final int eula_version = 0x7f110084;
  public static final int expand_button_title = 0x7f110085;
  public static final int expanded = 0x7f110086;
  public static final int free_app_name = 0x7f110087;
  public static final int full_screen_text = 0x7f110088;
  public static final int generic_cancel = 0x7f110089;
  public static final int generic_yes = 0x7f11008a;
  public static final int hello_world = 0x7f11008b;
  public static final int in_progress = 0x7f11008c;
  public static final int indeterminate = 0x7f11008d;
  public static final int invitation_custom_image = 0x7f11008e;
  public static final int invitation_deep_link = 0x7f11008f;
  public static final int invitation_id_fmt = 0x7f110090;
  public static final int invitation_message = 0x7f110091;
  public static final int invitation_title = 0x7f110092;
  public static final int invite_dialog_title = 0x7f110093;
  public static final int jump_rope = 0x7f110094;
  public static final int kettlebell_training = 0x7f110095;
  public static final int kickboxing = 0x7f110096;
  public static final int long_press_intro = 0x7f110097;
  public static final int martial_arts = 0x7f110098;
  public static final int martial_arts_mixed = 0x7f110099;
  public static final int menu_about = 0x7f11009a;
  public static final int menu_exit = 0x7f11009b;
  public static final int menu_help = 0x7f11009c;
  public static final int menu_settings = 0x7f11009d;
  public static final int navigation_drawer_content_description = 0x7f11009e;
  public static final int navigation_menu = 0x7f11009f;
  public static final int nopresets = 0x7f1100a0;
  public static final int nopresetshelp = 0x7f1100a1;
  public static final int notConnected = 0x7f1100a2;
  public static final int not_selected = 0x7f1100a3;
  public static final int not_set = 0x7f1100a4;
  public static final int ob_input_values = 0x7f1100a5;
  public static final int ob_input_values_description = 0x7f1100a6;
  public static final int off = 0x7f1100a7;
  public static final int on = 0x7f1100a8;
  public static final int other = 0x7f1100a9;
  public static final int p90x = 0x7f1100aa;
  public static final int preference_copied = 0x7f1100ab;
  public static final int quit_button = 0x7f1100ac;
  public static final int randomNumber = 0x7f1100ad;
  public static final int range_end = 0x7f1100ae;
  public static final int range_start = 0x7f1100af;
  public static final int retry_button = 0x7f1100b0;
  public static final int running = 0x7f1100b1;
  public static final int running_jogging = 0x7f1100b2;
  public static final int search_menu_title = 0x7f1100b3;
  public static final int selected = 0x7f1100b4;
  public static final int send_failed = 0x7f1100b5;
  public static final int sent_invitations_fmt = 0x7f1100b6;
  public static final int status_bar_notification_info_overflow = 0x7f1100b7;
  public static final int strength_training = 0x7f1100b8;
  public static final int summary_collapsed_preference_list = 0x7f1100b9;
  public static final int tab = 0x7f1100ba;
  public static final int template_percent = 0x7f1100bb;
  public static final int time_difference_now = 0x7f1100bc;
  public static final int time_difference_short_days_and_hours = 0x7f1100bd;
  public static final int time_difference_short_hours_and_minutes = 0x7f1100be;
  public static final int treadmill = 0x7f1100bf;
  public static final int unknown = 0x7f1100c0;
  public static final int unlicensed_dialog_body = 0x7f1100c1;
  public static final int unlicensed_dialog_retry_body = 0x7f1100c2;
  public static final int unlicensed_dialog_title = 0x7f1100c3;
  public static final int v7_preference_off = 0x7f1100c4;
  public static final int v7_preference_on = 0x7f1100c5;
  /**
   * This is the last entry: index 0x00c6 is 198, so the class holds 199 string IDs. A new name
   * lands here only if it sorts after yoga. Otherwise it takes a middle index and moves every
   * entry after it.
   */
  public static final int yoga = 0x7f1100c6;

  /**
   * The private constructor keeps the class from being instantiated; it serves only as a holder
   * for the static constants.
   */
  private R$string() {}
}

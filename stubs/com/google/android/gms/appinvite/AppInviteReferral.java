/*
 * Stand-in for Google Play services' AppInviteReferral: reads the invitation a deep link intent
 * carries. The host that sends the deep link sets the extras named here.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {
    /** Host hook: String extra, the invitation id. The intent has a referral when it is present. */
    public static final String EXTRA_INVITATION_ID = "com.google.android.gms.appinvite.REFERRAL_INVITATION_ID";
    /** Host hook: boolean extra, true when the app was opened from the Play Store after install. */
    public static final String EXTRA_OPENED_FROM_PLAY_STORE = "com.google.android.gms.appinvite.REFERRAL_OPENED_FROM_PLAY_STORE";

    private AppInviteReferral() {
    }

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_INVITATION_ID);
    }

    public static String getInvitationId(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_INVITATION_ID);
    }

    public static boolean isOpenedFromPlayStore(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_OPENED_FROM_PLAY_STORE, false);
    }
}

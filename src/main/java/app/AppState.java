package app;

/**
 * State of the running app that its parts share. MainActivity keeps the foreground flag; the
 * other flags have no setter in this build and keep their defaults.
 */
public class AppState {
    private static boolean unlocked = false;
    private static boolean appGratis = false;
    private static boolean countTimerScreenShown = false;
    private static boolean applicationInForeground = false;

    public static boolean isUnlocked() {
        return unlocked;
    }

    public static boolean isAppGratis() {
        return appGratis;
    }

    public static boolean isCountTimerScreenShown() {
        return countTimerScreenShown;
    }

    public static boolean isApplicationInForeground() {
        return applicationInForeground;
    }

    public static void setApplicationInForeground(boolean inForeground) {
        applicationInForeground = inForeground;
    }
}

package mp.com.acceptortools.utils;

/**
 * Keeps whether the main activity is in front.
 */
public class HandleActivityVisibility {

    private static boolean activityVisible;

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}

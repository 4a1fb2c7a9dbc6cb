/*
 * Sets up the launch environment first: a loopback firmware server, stubbed Bluetooth sockets and
 * granted permissions. It then starts the launcher activity, idles until it hands off, and
 * rebuilds the next activity from the intent it started. Finally it prints the text left on the
 * fragment container and asserts the action bar shows the home string.
 */
package mp.com.acceptortools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mp.com.acceptortools.stubs.FirmwareRequestServer;
import mp.com.acceptortools.stubs.ShadowAcceptorDevice;
import mp.com.acceptortools.ui.activity.BaseActivity;
import mp.com.acceptortools.utils.Constants;

/**
 * Starts the app on Robolectric as Android would, from the manifest's launcher intent, and prints
 * the screen it is left on. Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAcceptorDevice.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FirmwareRequestServer firmwareService = new FirmwareRequestServer();
        // Set before any activity is built, so firmware requests made during the run go to the
        // loopback server.
        Constants.FIRMWARE_REQUEST_URL = firmwareService.url();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch so the activities find both permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the intent the package manager resolves, so the run
        // follows the manifest's launcher entry.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started: " + splash.getClass().getSimpleName());
        // Lets the splash activity's pending work run so it starts the next activity, which is
        // read just below.
        AppDriver.idleFor(3);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started intent is replayed into BaseActivity, so any extras it carries reach the
        // main screen.
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class, next).setup().get();
        AppDriver.idle();
        StringBuilder screen = new StringBuilder();
        visibleText(main.findViewById(R.id.fl_fragment_container), screen);
        System.out.println("Now on: " + main.getClass().getSimpleName() + ", title \""
                + ((TextView) main.findViewById(R.id.tv_action_bar)).getText() + "\"\n" + screen);
        assertEquals(main.getString(R.string.home), ((TextView) main.findViewById(R.id.tv_action_bar)).getText());
        firmwareService.stop();
    }

    /**
     * Walks the tree depth-first, appending each visible TextView's non-empty text with a
     * two-space indent. A hidden view skips its whole subtree, so a container with a visible
     * "Home" label and a gone group yields just "  Home\n".
     */
    private static void visibleText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

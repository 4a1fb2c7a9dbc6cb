/*
 * Test helper that starts BaseActivity under Robolectric with Bluetooth permissions granted and
 * the adapter on, then acts on its views and waits for results. The Bluetooth service answers from
 * real background threads, so waitFor keeps draining the main looper until a condition holds
 * instead of idling once. connect chains the user's steps: it opens the device list, sends a
 * discovery broadcast, taps the first row and waits until Home shows device text. dialog and
 * clickDialog work on the fragment tagged CustomDialogFragment.
 */
package mp.com.acceptortools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mp.com.acceptortools.stubs.AcceptorStandIn;
import mp.com.acceptortools.ui.activity.BaseActivity;
import mp.com.acceptortools.ui.fragment.CustomDialogFragment;
import mp.com.acceptortools.ui.fragment.HomeFragment;

/**
 * Drives the app as a user would: starts the main screen, finds and connects an acceptor, waits
 * for the answers to reach the screen.
 */
public class AppDriver {
    /**
     * connect passes this one address both to the acceptor and to discovery.
     */
    public static final String ADDRESS = "00:11:22:33:44:55";

    public final ActivityController<BaseActivity> controller;
    public final BaseActivity activity;
    /**
     * Set by connect; null until then.
     */
    public BluetoothDevice device;

    public AppDriver() {
        Application app = RuntimeEnvironment.getApplication();
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT let BluetoothService.connect pass its Android 12+
        // check; the other two permissions are granted as well.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // BaseActivity keeps the service and the response text in static fields, which outlive one
        // activity; clearing them lets each driver start without an earlier test's link or answer.
        BaseActivity.mBluetoothService = null;
        BaseActivity.mResponseMsg = null;
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        // Runs whatever the setup posted to the main looper before the test acts.
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 10000);
    }

    public static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls rather than idling once, because messages come from the Bluetooth threads at
        // unknown times; each pass runs what has arrived, then sleeps 5 ms so those threads can
        // run. With the default 10000 ms, the assertion fails on the first check made after ten
        // seconds.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Advances the clock past delayed posts, such as PDUtils' three-second dismiss. */
    public static void idleFor(int seconds) {
        // Moves the paused looper's clock forward and runs posts that become due; idle alone would
        // leave them waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A classic device broadcasting name, found by discovery. */
    public BluetoothDevice discover(String address, String name) {
        // The shadow supplies the name and classic type a real scan would report, and ACTION_FOUND
        // carries the device as discovery would deliver it.
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(found);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found);
        activity.sendBroadcast(intent);
        // Runs the receivers so the row exists before the caller taps it.
        idle();
        return found;
    }

    /** Home's "no device" opens the device list. */
    public void openDeviceList() {
        view(R.id.rl_no_device_layout).performClick();
        waitFor("device list", () -> fragment("DeviceListFragment") != null
                && fragment("DeviceListFragment").isResumed());
    }

    /** Finds the acceptor, taps it and waits for Home to show what it reports. */
    public void connect(AcceptorStandIn acceptor) {
        acceptor.at(ADDRESS);
        openDeviceList();
        device = discover(ADDRESS, "android");
        ListView list = view(R.id.ls_device_list);
        // Taps row 0, which assumes the discovered device is the first row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // A non-empty device name view shows that the acceptor's answers reached Home.
        waitFor("Home with device info", () -> fragment(HomeFragment.CLASSTAG) != null
                && fragment(HomeFragment.CLASSTAG).getView() != null
                && ((TextView) view(R.id.tv_device_name)).getText().length() > 0);
    }

    /** The custom dialog on top, or null. */
    public CustomDialogFragment dialog() {
        Fragment dialog = fragment("CustomDialogFragment");
        // A fragment whose dialog is gone or hidden counts as none, so a dismissed dialog that is
        // not yet removed is not returned.
        return dialog instanceof CustomDialogFragment && ((DialogFragment) dialog).getDialog() != null
                && ((DialogFragment) dialog).getDialog().isShowing() ? (CustomDialogFragment) dialog : null;
    }

    /** Clicks a button of the dialog on top. */
    public void clickDialog(int buttonId) {
        dialog().getDialog().findViewById(buttonId).performClick();
        // Idles so the click's effects are in place when this returns.
        idle();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

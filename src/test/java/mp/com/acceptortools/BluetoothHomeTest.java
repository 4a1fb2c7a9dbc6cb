/*
 * Runs the app end to end through AppDriver against the acceptor objects the tests build. The
 * cases are a good connection, a failed one, rereading after the Configuration tab, the progress
 * dialog on a second activity, an older acceptor's error flags and a dropped link. Two checks need
 * no screen: AcceptorModel equality and BitConverter's range formatting. Each UI test builds its
 * own driver, which resets BaseActivity's static service and response, so tests do not share a
 * link.
 */
package mp.com.acceptortools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import mp.com.acceptortools.model.AcceptorModel;
import mp.com.acceptortools.service.BluetoothService;
import mp.com.acceptortools.stubs.AcceptorStandIn;
import mp.com.acceptortools.stubs.ShadowAcceptorDevice;
import mp.com.acceptortools.ui.activity.BaseActivity;
import mp.com.acceptortools.ui.fragment.ConfigurationFragment;
import mp.com.acceptortools.ui.fragment.HomeFragment;
import mp.com.acceptortools.utils.BitConverter;
import mp.com.acceptortools.utils.CustomEmbeddedProgressDialogFragment;
import mp.com.acceptortools.utils.Constants;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAcceptorDevice.class)
public class BluetoothHomeTest {

    @Test
    public void discoveredAcceptorConnectsAndHomeShowsItsInfo() {
        AppDriver app = new AppDriver();
        app.connect(new AcceptorStandIn(true, 0x10, "USA", "1.25", "APX7200 V3.10"));

        String info = ((TextView) app.view(R.id.tv_device_name)).getText().toString();
        // Order, labels and line breaks must match exactly.
        assertEquals("Make: Apex 7200\nISO: USA\nRevision: 1.25\nFirmware: APX7200 V3.10", info);
        // The three tabs that need a device are enabled once connected.
        assertTrue(app.activity.rbConfig.isEnabled());
        assertTrue(app.activity.rbFlash.isEnabled());
        assertTrue(app.activity.rbFav.isEnabled());
        // The no-device layout, whose click opens the device list, is gone.
        assertEquals(View.GONE, app.view(R.id.rl_no_device_layout).getVisibility());
        assertNull("no read/write failure dialog", app.dialog());
    }

    @Test
    public void failedConnectionLetsTheUserChooseAgain() {
        AppDriver app = new AppDriver();
        app.openDeviceList();
        // This address differs from AppDriver.ADDRESS and no acceptor was given it, so the attempt
        // fails and BluetoothService.connectionFailed sends this toast.
        app.discover("00:11:22:33:44:99", "android");
        ListView list = app.view(R.id.ls_device_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppDriver.waitFor("failure", () -> "Unable to connect device".equals(AppDriver.lastToast()));
        // Idles once more so the screen handles the NONE state that connectionFailed sends right
        // after the toast.
        AppDriver.idle();
        // The list and the scan button are usable again and the progress fragment is gone, so the
        // user can pick another device.
        assertTrue(list.isEnabled());
        assertEquals(View.VISIBLE, app.view(R.id.btn_start_scan).getVisibility());
        assertTrue("progress taken away", app.activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(fragment -> fragment instanceof CustomEmbeddedProgressDialogFragment));
    }

    @Test
    public void homeReadsTheAcceptorAgainAfterTheConfigurationTab() {
        AppDriver app = new AppDriver();
        app.connect(new AcceptorStandIn(true, 0x10, "USA", "1.25", "APX7200 V3.10"));
        app.activity.rbConfig.performClick();
        AppDriver.waitFor("Configuration tab", () -> app.fragment(ConfigurationFragment.CLASSTAG) != null
                && app.fragment(ConfigurationFragment.CLASSTAG).getView() != null);
        app.view(R.id.btn_config_read).performClick();
        // mResponseMsg holds hex text at two characters per byte, so 20 characters mean a 10-byte
        // configuration answer has arrived.
        AppDriver.waitFor("configuration answer", () -> BaseActivity.mResponseMsg.length() == 20);

        app.activity.rbHome.performClick();
        // The wait ends when Home shows the make line again; the assert below also requires that
        // no failure dialog appeared.
        AppDriver.waitFor("Home with device info", () -> app.fragment(HomeFragment.CLASSTAG) != null
                && ((TextView) app.view(R.id.tv_device_name)).getText().toString().startsWith("Make: Apex 7200\n"));
        assertNull("no read/write failure dialog", app.dialog());
    }

    @Test
    public void progressDialogShowsOnTheScreenThatAsksForIt() {
        // One acceptor object serves both drivers in turn.
        AcceptorStandIn acceptor = new AcceptorStandIn(true, 0x10, "USA", "1.25", "APX7200 V3.10");
        AppDriver first = new AppDriver();
        first.connect(acceptor);
        first.activity.rbConfig.performClick();
        // Lets the delayed three-second dismiss run before the first activity is destroyed.
        AppDriver.idleFor(3);
        // The first activity goes through pause, stop and destroy, as when the screen is closed.
        first.controller.pause().stop().destroy();

        AppDriver second = new AppDriver();
        second.connect(acceptor);
        second.activity.rbConfig.performClick();
        // The latest dialog must be the reading progress on the second activity; the context is
        // unwrapped because a dialog's context wraps the activity in a theme wrapper.
        Dialog reading = ShadowDialog.getLatestDialog();
        assertTrue(reading.isShowing());
        assertSame(second.activity, ((ContextWrapper) reading.getContext()).getBaseContext());
    }

    @Test
    public void acceptorsThatAreEqualHashAlike() {
        AcceptorModel one = new AcceptorModel();
        AcceptorModel other = new AcceptorModel();
        for (AcceptorModel model : new AcceptorModel[]{one, other}) {
            model.setMake("Apex 7200");
            model.setISOCode("USA");
            model.setRevision("1.25");
        }
        // Only the serial numbers differ, yet the models must be equal with equal hashes, so both
        // equals and hashCode leave the serial number out.
        one.setSerialNumber("A1");
        other.setSerialNumber("B2");
        assertEquals(one, other);
        assertEquals(one.hashCode(), other.hashCode());
    }

    @Test
    public void olderAcceptorListsItsErrorFlagsWithTheCautionLink() {
        AppDriver app = new AppDriver();
        // Here the first constructor value is false and three more values follow; the asserts
        // below fix what Home shows for this combination.
        app.connect(new AcceptorStandIn(false, 0x0C, "CAN", "2.01", "", 0x00, 0x06, 0x00));

        String info = ((TextView) app.view(R.id.tv_device_name)).getText().toString();
        // Only the first three lines are fixed; what follows the revision is not checked.
        assertTrue(info, info.startsWith("Make: Curve\nISO: CAN\nRevision: 2.01\n"));
        // The drawable is compared by the resource id Robolectric records for it, not by pixels.
        assertEquals(R.drawable.trilogy_stackerless, shadowOf(((ImageView) app.view(R.id.iv_connected_device))
                .getDrawable()).getCreatedFromResId());
        assertEquals("General Error Status", ((TextView) app.view(R.id.tv_home_error_msg_title)).getText());
        // Each flag is its own line, prefixed by a newline and a space.
        assertEquals("\n Acceptor is jammed\n Stacker is missing",
                ((TextView) app.view(R.id.tv_home_error_msg)).getText());
        assertEquals(View.VISIBLE, app.view(R.id.rl_connected_device_caution_layout).getVisibility());

        // Tapping the caution text must open Constants.HELP_URL with ACTION_VIEW.
        app.view(R.id.tv_caution_msg).performClick();
        Intent faq = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(Constants.HELP_URL, faq.getDataString());
    }

    @Test
    public void lostLinkOffersReconnectAndRefusesTabs() {
        AppDriver app = new AppDriver();
        AcceptorStandIn acceptor = new AcceptorStandIn(true, 0x10, "USA", "1.25", "APX7200 V3.10");
        app.connect(acceptor);

        // After the drop, the service's connectionLost path reports NONE, and Home offers a
        // reconnect dialog.
        acceptor.dropLink();
        AppDriver.waitFor("reconnect dialog", () -> app.dialog() != null);
        assertEquals(app.activity.getString(R.string.disconnect_title), app.dialog().getTitle());
        app.clickDialog(R.id.dialogButtonOK);
        // Both the service state and the activity's own flag must show the new link.
        AppDriver.waitFor("connected again", () -> BaseActivity.mBluetoothService.getState() == BluetoothService.STATE_CONNECTED
                && app.activity.isConnected());

        acceptor.dropLink();
        AppDriver.waitFor("reconnect dialog", () -> app.dialog() != null);
        // Cancel declines the reconnect, so Home goes back to its no-device layout.
        app.clickDialog(R.id.dialogButtonCancel);
        assertEquals(View.VISIBLE, app.view(R.id.rl_no_device_layout).getVisibility());

        // With no link the Configuration tab is refused: the latest toast carries the lost-link
        // text, and Home stays checked and visible.
        app.activity.rbConfig.performClick();
        AppDriver.idle();
        assertEquals("Device connection was lost", AppDriver.lastToast());
        assertTrue(app.activity.rbHome.isChecked());
        assertTrue(app.fragment(HomeFragment.CLASSTAG).isVisible());
    }

    @Test
    public void bitConverterFormatsExactlyTheRange() {
        byte[] bytes = {0x01, (byte) 0xAA, (byte) 0xFF, 0x10};
        // Offset 1 with count 2 takes only 0xAA and 0xFF; the full range keeps the leading zero of
        // 0x01 as "01", with two upper-case digits per byte.
        assertEquals("AAFF", BitConverter.byteArrayToString(bytes, 1, 2));
        assertEquals("01AAFF10", BitConverter.byteArrayToString(bytes, 0, 4));
    }
}

package mp.com.acceptortools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mp.com.acceptortools.stubs.AcceptorStandIn;
import mp.com.acceptortools.stubs.ShadowAcceptorDevice;
import mp.com.acceptortools.ui.activity.BaseActivity;
import mp.com.acceptortools.ui.fragment.HomeFragment;
import mp.com.acceptortools.utils.BitConverter;
import mp.com.acceptortools.utils.Constants;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAcceptorDevice.class)
public class BluetoothHomeTest {

    @Test
    public void discoveredAcceptorConnectsAndHomeShowsItsInfo() {
        AppDriver app = new AppDriver();
        app.connect(new AcceptorStandIn(true, 0x10, "USA", "1.25", "APX7200 V3.10"));

        String info = ((TextView) app.view(R.id.tv_device_name)).getText().toString();
        assertEquals("Make: Apex 7200\nISO: USA\nRevision: 1.25\nFirmware: APX7200 V3.10", info);
        assertTrue(app.activity.rbConfig.isEnabled());
        assertTrue(app.activity.rbFlash.isEnabled());
        assertTrue(app.activity.rbFav.isEnabled());
        assertEquals(View.GONE, app.view(R.id.rl_no_device_layout).getVisibility());
        assertNull("no read/write failure dialog", app.dialog());
    }

    @Test
    public void olderAcceptorListsItsErrorFlagsWithTheCautionLink() {
        AppDriver app = new AppDriver();
        app.connect(new AcceptorStandIn(false, 0x0C, "CAN", "2.01", "", 0x00, 0x06, 0x00));

        String info = ((TextView) app.view(R.id.tv_device_name)).getText().toString();
        assertTrue(info, info.startsWith("Make: Curve\nISO: CAN\nRevision: 2.01\n"));
        assertEquals(R.drawable.trilogy_stackerless, shadowOf(((ImageView) app.view(R.id.iv_connected_device))
                .getDrawable()).getCreatedFromResId());
        assertEquals("General Error Status", ((TextView) app.view(R.id.tv_home_error_msg_title)).getText());
        assertEquals("\n Acceptor is jammed\n Stacker is missing",
                ((TextView) app.view(R.id.tv_home_error_msg)).getText());
        assertEquals(View.VISIBLE, app.view(R.id.rl_connected_device_caution_layout).getVisibility());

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

        acceptor.dropLink();
        AppDriver.waitFor("reconnect dialog", () -> app.dialog() != null);
        assertEquals(app.activity.getString(R.string.disconnect_title), app.dialog().getTitle());
        app.clickDialog(R.id.dialogButtonOK);
        AppDriver.waitFor("connected again", () -> BaseActivity.mBluetoothService.getState() == 3
                && app.activity.isConnected());

        acceptor.dropLink();
        AppDriver.waitFor("reconnect dialog", () -> app.dialog() != null);
        app.clickDialog(R.id.dialogButtonCancel);
        assertEquals(View.VISIBLE, app.view(R.id.rl_no_device_layout).getVisibility());

        app.activity.rbConfig.performClick();
        AppDriver.idle();
        assertEquals("Device connection was lost", AppDriver.lastToast());
        assertTrue(app.activity.rbHome.isChecked());
        assertTrue(app.fragment(HomeFragment.CLASSTAG).isVisible());
    }

    @Test
    public void bitConverterFormatsExactlyTheRange() {
        byte[] bytes = {0x01, (byte) 0xAA, (byte) 0xFF, 0x10};
        assertEquals("AAFF", BitConverter.byteArrayToString(bytes, 1, 2));
        assertEquals("01AAFF10", BitConverter.byteArrayToString(bytes, 0, 4));
    }
}

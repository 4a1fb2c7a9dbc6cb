package mp.com.acceptortools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mp.com.acceptortools.stubs.AcceptorStandIn;
import mp.com.acceptortools.stubs.ShadowAcceptorDevice;
import mp.com.acceptortools.utils.BitConverter;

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
    public void bitConverterFormatsExactlyTheRange() {
        byte[] bytes = {0x01, (byte) 0xAA, (byte) 0xFF, 0x10};
        assertEquals("AAFF", BitConverter.byteArrayToString(bytes, 1, 2));
        assertEquals("01AAFF10", BitConverter.byteArrayToString(bytes, 0, 4));
    }
}

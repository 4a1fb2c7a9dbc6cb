/*
 * Runs the flash update tab against the connected acceptor. Before each test, the static
 * already-sent flag is cleared, the acceptor is connected and the tab is opened. Each test then
 * loads a generated firmware file through the browse dialog and the content chooser. One test
 * flashes to completion and checks that the screen is locked while sending and freed afterwards.
 * Another makes the acceptor ignore packets and counts the sends before the screen is freed. The
 * third feeds files that are rejected, then a file whose flash request is denied.
 */
package mp.com.acceptortools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mp.com.acceptortools.stubs.AcceptorStandIn;
import mp.com.acceptortools.stubs.ShadowAcceptorDevice;
import mp.com.acceptortools.ui.fragment.FlashUpdate;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAcceptorDevice.class)
public class FlashTest {

    private AppDriver app;
    private AcceptorStandIn acceptor;
    private FlashUpdate flash;

    @Before
    public void connectAndOpenFlashTab() {
        // "Already sent" is kept for the whole run of the app, which a test run shares.
        ReflectionHelpers.setStaticField(FlashUpdate.class, "isAlreadySended", false);
        app = new AppDriver();
        acceptor = new AcceptorStandIn(true, 0x10, "USA", "1.25", "APX7200 V3.10");
        app.connect(acceptor);
        app.activity.rbFlash.performClick();
        AppDriver.waitFor("Flash tab", () -> app.fragment(FlashUpdate.CLASSTAG) != null
                && app.fragment(FlashUpdate.CLASSTAG).getView() != null);
        flash = (FlashUpdate) app.fragment(FlashUpdate.CLASSTAG);
    }

    /** A firmware file of size bytes whose model byte, stored complemented, is model. */
    private File firmware(String name, int size, int modelOffset, int model) throws IOException {
        // Filler bytes i * 7, cut to a byte, give varied content. Only the length and the model
        // byte are set on purpose.
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 7);
        }
        // The complement is stored, e.g. model 0x10 is written as 0xEF.
        bytes[modelOffset] = (byte) ~model;
        File file = new File(app.activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Browse, pick the device's files, and choose file. */
    private void browse(File file) {
        app.view(R.id.btn_browse_pti_file).performClick();
        AppDriver.idle();
        assertEquals(app.activity.getString(R.string.select_pti_title), app.dialog().getTitle());
        app.clickDialog(R.id.btn_device);
        // The device button starts a GET_CONTENT chooser for a result. The test answers it with a
        // file URI as if the user had picked that file.
        Intent chooser = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(app.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppDriver.idle();
    }

    private int flashPicture() {
        return shadowOf(((ImageView) app.view(R.id.iv_flash_update)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ptiFileFlashesToTheEnd() throws IOException {
        // This size, offset and model are accepted by the tab. invalidFilesAndDeniedRequest
        // changes the size or the model to get rejections.
        browse(firmware("fw.pti", 131072, 130053, 0x10));
        app.view(R.id.ll_flash_image).performClick();
        AppDriver.waitFor("sending", () -> flash.isFileSending);
        // While sending, the other tabs are disabled and the drawer is locked closed. Browsing
        // again only shows a toast.
        assertFalse(app.activity.rbConfig.isEnabled());
        assertFalse(app.activity.rbHome.isEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) app.view(R.id.drawerLayout)).getDrawerLockMode(android.view.Gravity.LEFT));
        app.view(R.id.btn_browse_pti_file).performClick();
        assertEquals("Please wait, Flash Update is in progress!", AppDriver.lastToast());

        // The whole transfer runs before the toast appears, so this wait is given a longer limit.
        AppDriver.waitFor("flash end", () -> ShadowToast.showedToast("Flash updated successfully"), 120000);
        assertEquals(R.drawable.flash_green, flashPicture());
        assertTrue(app.activity.rbConfig.isEnabled());
        assertFalse(flash.isFileSending);

        // After a successful flash, tapping the image again does not send. It only shows the
        // file-sent alert.
        app.view(R.id.ll_flash_image).performClick();
        assertEquals(app.activity.getString(R.string.alert_fileSent), AppDriver.lastToast());
    }

    @Test
    public void unansweredPacketIsSentFiveTimesMoreThenTheScreenIsFreed() throws IOException {
        // Packets go unanswered, so the tab keeps resending until it gives up.
        acceptor.ignoresPackets = true;
        browse(firmware("fw.pti", 131072, 130053, 0x10));
        app.view(R.id.ll_flash_image).performClick();
        assertFalse(app.activity.rbConfig.isEnabled());
        AppDriver.waitFor("screen freed", () -> app.activity.rbConfig.isEnabled(), 20000);
        // The screen can be freed before the last send is counted, so the count is awaited
        // separately. Six is the first send plus five resends.
        AppDriver.waitFor("last resend", () -> acceptor.packets >= 6);
        assertEquals(6, acceptor.packets);
        assertFalse(flash.isFileSending);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) app.view(R.id.drawerLayout)).getDrawerLockMode(android.view.Gravity.LEFT));
    }

    @Test
    public void invalidFilesAndDeniedRequest() throws IOException {
        // A file that is too short and one whose model byte is 0x0E instead of the acceptor's 0x10
        // both give Invalid file.
        browse(firmware("short.pti", 1000, 10, 0x10));
        assertEquals("Invalid file", AppDriver.lastToast());
        browse(firmware("badmodel.pti", 131072, 130053, 0x0E));
        assertEquals("Invalid file", AppDriver.lastToast());

        // This .pdb file passes the file checks, but the flash request is denied. The picture
        // turns red and nothing is left sending.
        browse(firmware("other.pdb", 64286, 62597, 0x00));
        app.view(R.id.ll_flash_image).performClick();
        AppDriver.waitFor("denied", () -> ShadowToast.showedToast("Flash Request Denied"));
        assertEquals(R.drawable.flash_red, flashPicture());
        assertFalse(flash.isFileSending);
    }
}

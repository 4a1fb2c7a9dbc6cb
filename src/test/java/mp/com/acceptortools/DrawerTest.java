/*
 * Exercises the navigation drawer by clicking list positions 0 to 5 and checking the intents,
 * toasts and dialogs that follow. It also checks the crash handler. As the tests show, the
 * positions are help by app, phone help, reconnect, log mail, licenses and firmware request.
 * BaseActivity's static state and the process-wide uncaught handler are shared between tests, so
 * restore() resets them after each one. Started activities come off the application shadow's queue
 * one per call, so each check uses up the intent it looked at.
 */
package mp.com.acceptortools;

import static mp.com.acceptortools.AppDriver.idle;
import static mp.com.acceptortools.AppDriver.idleFor;
import static mp.com.acceptortools.AppDriver.lastToast;
import static mp.com.acceptortools.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mp.com.acceptortools.service.BluetoothService;
import mp.com.acceptortools.stubs.AcceptorStandIn;
import mp.com.acceptortools.stubs.FirmwareRequestServer;
import mp.com.acceptortools.stubs.ShadowAcceptorDevice;
import mp.com.acceptortools.ui.activity.BaseActivity;
import mp.com.acceptortools.ui.fragment.FlashUpdate;
import mp.com.acceptortools.utils.Constants;
import mp.com.acceptortools.utils.TopExceptionHandler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAcceptorDevice.class)
public class DrawerTest {
    /**
     * Captured at construction so restore() can put the process-wide handler back after the crash
     * test replaces it.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The log file written by both the log mail and the crash handler. Tests read it back to
     * compare its contents.
     */
    private final File log = new File(Environment.getExternalStorageDirectory(), "storeage/PyramidLogs.txt");
    private AppDriver driver = new AppDriver();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        // flashUpdate is static and would otherwise carry a sending flag into later tests.
        BaseActivity.flashUpdate = null;
    }

    private void click(int pos) {
        ListView lv = driver.activity.findViewById(R.id.lv_drawer);
        // performItemClick needs a row view, so one is built from the adapter. The position also
        // serves as the item id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        idle();
    }

    private String dialogText(int id) {
        return ((TextView) driver.dialog().getDialog().findViewById(id)).getText().toString();
    }

    private Intent started() {
        // Takes the next started intent off the queue, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertStarted(String action, String uri) {
        // filterEquals compares action and data among other filter fields, so extras and flags
        // don't affect the match.
        assertTrue(new Intent(action, Uri.parse(uri)).filterEquals(started()));
    }

    @Test
    public void getHelpOpensSkypeOrStorePage() {
        // Without the help app installed, the click opens its store page. After installPackage,
        // the same click opens the app's own URI.
        click(0);
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.skype.raider");
        PackageInfo skype = new PackageInfo();
        skype.packageName = "com.skype.raider";
        shadowOf(app.getPackageManager()).installPackage(skype);
        click(0);
        assertStarted(Intent.ACTION_VIEW, app.getString(R.string.skype_uri));
    }

    @Test
    public void phoneHelpDialsOnlyWithAReadySim() {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // With no SIM the click only shows a toast and starts nothing. A ready SIM lets it open
        // the dialer.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(1);
        assertEquals("Unfortunately you can't dial from this device.", lastToast());
        assertNull(started());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        click(1);
        assertStarted(Intent.ACTION_DIAL, "tel:5550100000");
    }

    @Test
    public void reconnectDialogConnectsAgain() {
        driver.connect(new AcceptorStandIn(true, 0x10, "USA", "1.25", "APX7200 V3.10"));
        click(2);
        waitFor("reconnect dialog", () -> driver.dialog() != null);
        assertEquals(app.getString(R.string.disconnect_title), dialogText(R.id.dialogTitleId));
        driver.clickDialog(R.id.dialogButtonOK);
        // Both the service state and the activity's own flag must report the link before the test
        // passes.
        waitFor("link", () -> BaseActivity.mBluetoothService.getState() == BluetoothService.STATE_CONNECTED && driver.activity.isConnected());
    }

    @Test
    public void refusalsWithoutDeviceDuringFlashOrEmptyLog() {
        // The firmware request needs a connection, reconnect is refused while flashUpdate says a
        // file is sending, and an empty log list gives its own toast.
        click(5);
        assertEquals("You must be connected to a device to request firmware", lastToast());
        BaseActivity.flashUpdate = new FlashUpdate();
        BaseActivity.flashUpdate.isFileSending = true;
        click(2);
        assertEquals("Please wait, Flash Update is in progress!", lastToast());
        BaseActivity.mListLog.clear();
        click(3);
        assertEquals("No Log recorded", lastToast());
        // A second of idle time shows that none of the refusals opens a dialog or starts an
        // activity later.
        idleFor(1);
        assertNull(driver.dialog());
        assertNull(started());
    }

    @Test
    public void logReportIsWrittenAndMailed() throws Exception {
        // Builds the expected report from the current log list: each entry becomes a dash, the
        // entry and a newline.
        StringBuilder expected = new StringBuilder();
        for (String entry : BaseActivity.mListLog) {
            expected.append('-').append(entry).append('\n');
        }
        click(3);
        // The mail intent is started after other work, so the test waits until one is queued.
        waitFor("mail", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(expected.toString(), new String(Files.readAllBytes(log.toPath())));
        // The attachment is sent as a content URI with read permission granted. Reading it through
        // the resolver gives the same text as the file.
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attached.getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(attached)) {
            assertEquals(expected.toString(), new String(in.readAllBytes()));
        }
    }

    @Test
    public void licensesShowBundledPage() {
        click(4);
        WebView page = driver.dialog().getDialog().findViewById(R.id.webView1);
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void latestFirmwareRequestIsPostedAndConfirmed() throws Exception {
        FirmwareRequestServer server = new FirmwareRequestServer();
        try {
            // The request URL is a static field, so it is pointed at the local server before
            // connecting.
            Constants.FIRMWARE_REQUEST_URL = server.url();
            driver.connect(new AcceptorStandIn(true, 0x10, "USA", "1.25", "APX7200 V3.10"));
            click(5);
            ((EditText) driver.dialog().getDialog().findViewById(R.id.et_email)).setText("tech@example.com");
            driver.clickDialog(R.id.dialogButtonOK);
            // poll waits up to ten seconds and returns null on timeout, which makes the next line
            // throw.
            Map<String, String> request = server.requests.poll(10, TimeUnit.SECONDS);
            assertEquals("tech@example.com", request.get("email"));
            assertEquals(driver.activity.getConnectedDevice(), request.get("device"));
            assertEquals("Normal", request.get("type"));
            assertEquals(app.getString(R.string.firmware_title), dialogText(R.id.dialogTitleId));
            // The message only has to start with the confirmation text. More may follow it.
            assertTrue(dialogText(R.id.dialogMessageId).startsWith(app.getString(R.string.firmware_msg_confirmation)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void crashIsLoggedAndHandedOn() throws Exception {
        // Deleting first means the length check below proves the handler wrote the file during
        // this test.
        log.delete();
        List<Throwable> handedOn = new ArrayList<>();
        // Replaces the default handler so the throwable that is handed on can be captured.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        IllegalStateException boom = new IllegalStateException("boom");
        new TopExceptionHandler(driver.activity).uncaughtException(Thread.currentThread(), boom);
        // The handler passes the same throwable on to the earlier default handler, once.
        assertEquals(Collections.singletonList(boom), handedOn);
        // The test waits until the file has content before reading it.
        waitFor("log", () -> log.length() > 0);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("IllegalStateException: boom"));
    }
}

/*
 * Starts SplashActivity in several ways and checks what it starts next. It covers the launcher
 * with storage granted or denied, a VIEW intent on a content URI for a firmware file, and the
 * location dialog. A small content provider answers the display-name query while the resolver
 * shadow serves the file's bytes. This lets the activity copy the opened file into the cache and
 * pass its path and bytes to BaseActivity. started() idles through the splash delay and allows at
 * most one started activity.
 */
package mp.com.acceptortools;

import static mp.com.acceptortools.AppDriver.idle;
import static mp.com.acceptortools.AppDriver.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Random;

import mp.com.acceptortools.stubs.ShadowAcceptorDevice;
import mp.com.acceptortools.ui.activity.BaseActivity;
import mp.com.acceptortools.ui.activity.SplashActivity;
import mp.com.acceptortools.ui.fragment.LocationEnableDialogFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAcceptorDevice.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Contents served for an opened URI. A test can fill or shorten the array before calling
     * splash().
     */
    private byte[] bytes = new byte[131072];

    /** Names the opened file; splash() registers its bytes with the content resolver. */
    public static class FileManager extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** From the launcher, or opening file. */
    private SplashActivity splash(boolean granted, String file) {
        if (granted) {
            // Granting both permissions up front lets the activity run its timer without waiting
            // for a permission answer.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (file != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://files/" + file));
            // The resolver shadow gives a fresh stream over bytes on each open, so repeated reads
            // see the whole array.
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(intent.getData(),
                    () -> new ByteArrayInputStream(bytes));
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Everything setup started is discarded, so started() only sees the start that comes after
        // the delay.
        shadowOf(app).clearNextStartedActivities(); // a permission request
        return splash;
    }

    /** The one start in the splash's 3 s, or null. */
    private Intent started() {
        idleFor(3);
        // A second queued start fails the test with "started twice".
        Intent latest = shadowOf(app).getNextStartedActivity();
        assertNull("started twice", shadowOf(app).getNextStartedActivity());
        return latest;
    }

    @Test
    public void launchGoesHomeOnceWithStorageGrantedOrDenied() {
        // Only location is granted, so setup asks for storage. A denial must still lead home.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity denied = splash(false, null);
        denied.onRequestPermissionsResult(0, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(BaseActivity.class.getName(), started().getComponent().getClassName());
        // In both cases the splash finishes itself after starting home.
        assertTrue(denied.isFinishing());

        SplashActivity splash = splash(true, null);
        assertEquals(BaseActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void openedFirmwareFileIsHandedToHome() {
        // A seeded generator makes the content repeatable while still allowing a byte-for-byte
        // check of the copy.
        new Random(7).nextBytes(bytes);
        // Registers FileManager under the files authority that splash() uses in its URIs.
        Robolectric.setupContentProvider(FileManager.class, "files");
        splash(true, "fw.pti");
        Intent home = started();
        // The path extra points at the cache copy and the bytes extra holds the full contents.
        assertEquals(app.getCacheDir() + "/fw.pti", home.getStringExtra(SplashActivity.PATH_KEY));
        assertArrayEquals(bytes, home.getByteArrayExtra(SplashActivity.BYTE_ARRAY));
        assertEquals(131072, new File(app.getCacheDir(), "fw.pti").length());

        // fw.txt and a name with no extension both leave the path extra empty.
        splash(true, "fw.txt");
        assertEquals("", started().getStringExtra(SplashActivity.PATH_KEY));
        splash(true, "firmware");
        assertEquals("", started().getStringExtra(SplashActivity.PATH_KEY));

        // A 100000-byte file is still copied to the cache at its full length.
        bytes = Arrays.copyOf(bytes, 100000);
        splash(true, "short.pti");
        started();
        assertEquals(100000, new File(app.getCacheDir(), "short.pti").length());
    }

    @Test
    public void locationDialogOpensSettingsOrLeaves() {
        // no grants: the start waits for permissions, so no splash timer runs
        SplashActivity splash = splash(false, null);
        // The positive button opens location settings for a result with code 101. Returning from
        // them lets the activity go home.
        clickLocationDialog(splash, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(101, settings.requestCode);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        shadowOf(app).clearNextStartedActivities(); // location settings
        assertEquals(BaseActivity.class.getName(), started().getComponent().getClassName());

        SplashActivity leaving = splash(false, null);
        // The negative button finishes the splash instead.
        clickLocationDialog(leaving, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(leaving.isFinishing());
    }

    private static void clickLocationDialog(SplashActivity splash, int button) {
        // A new dialog is shown directly on the splash's fragment manager, so the test doesn't
        // depend on when the activity shows its own.
        LocationEnableDialogFragment dialog = new LocationEnableDialogFragment();
        dialog.show(splash.getFragmentManager(), "x");
        idle();
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }
}

package mp.com.acceptortools.ui.activity;

import android.Manifest;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mp.com.acceptortools.R;
import mp.com.acceptortools.ui.fragment.LocationEnableDialogFragment;

/**
 * Splash screen is started from this activity
 */
public class SplashActivity extends FragmentActivity implements LocationEnableDialogFragment.NoticeDialogListener {
    private final static String CLASSTAG = SplashActivity.class.getSimpleName();
    public final static String PATH_KEY = "pathKey";
    public final static String BYTE_ARRAY = "ptiByteArray";
    private CountDownTimer mTimer;
    private String mFilePath;
    private Uri mUri;
    private byte[] mArchive;
    private LocationEnableDialogFragment dialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content; the framework
        // throws if it is requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        dialogFragment = new LocationEnableDialogFragment();
        // Not cancelable, so the user has to choose a button: positive opens location settings and
        // negative closes the whole task.
        dialogFragment.setCancelable(false);

        // Startup runs as a chain: write permission, then location permission, then the GPS check,
        // then splashAction. The timer only starts at the end of that chain.
        checkWritePermission();
    }

    /**
     * Reads a file opened with this app, if any, then shows the splash
     * loading screen for 3 seconds
     */
    public void splashAction(){
        Intent intent = getIntent();
        if(Intent.ACTION_VIEW.equals(intent.getAction())) {
            mUri = intent.getData();
            if (mUri != null) {
                try {
                    mFilePath = getPathAndBytesFromURI(mUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // One 3-second delay. The interval equals the total, so onFinish runs once, 3000 ms after
        // start().
        mTimer = new CountDownTimer(3000, 3000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.i("", "SplashActivity:onTick");

            }

            @Override
            public void onFinish() {

                // Create intent to the next screen after splash
                Intent intent = new Intent(SplashActivity.this, BaseActivity.class);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Extras are only attached when a shared file was read. mFilePath can still be ""
                // for an unsupported extension, and that value is forwarded too.
                if (mFilePath != null) {
                    intent.putExtra(PATH_KEY, mFilePath);
                    intent.putExtra(BYTE_ARRAY, mArchive);
                }
                startActivity(intent);
                finish();
            }
        };
        mTimer.start();
    }

    /**
     * Request code 0 leads back to checkLocationPermission through onRequestPermissionsResult.
     */
    public void checkWritePermission(){
        boolean permissionGranted=ContextCompat.checkSelfPermission(SplashActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        if(permissionGranted)
            checkLocationPermission();
        else
            ActivityCompat.requestPermissions(SplashActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
    }

    /**
     * Request code 1 leads to locationPermissionGrantAction through onRequestPermissionsResult.
     */
    public void checkLocationPermission(){
        boolean permissionGranted=ContextCompat.checkSelfPermission(SplashActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        if(permissionGranted)
            locationPermissionGrantAction();
        else
            ActivityCompat.requestPermissions(SplashActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted or not, the chain goes on, so a denied permission does not leave the splash up;
        // what needs it fails later. finishAffinity is only reached on an unknown request code.
        if (requestCode==0){
            checkLocationPermission();
        }else if(requestCode==1){
            locationPermissionGrantAction();
        }else
            finishAffinity();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from starting BaseActivity after this activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


    /**
     * Copies the content behind uri into the cache directory under its display name and leaves the
     * last chunk read in mArchive. Returns the cache path for PTI/PDB files and "" for other
     * extensions. Without a display name, or if an IOException occurs, it returns null; if the
     * stream is null, the display name.
     */
    private String getPathAndBytesFromURI(Uri uri) throws FileNotFoundException{
        Cursor returnCursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null);
        String returnString = null;
        if(returnCursor.moveToFirst()) {
            // Only DISPLAY_NAME was requested, so column 0 is that column.
            int index = returnCursor.getColumnIndex(returnCursor.getColumnNames()[0]);
            if(index >= 0)
                returnString = returnCursor.getString(index);
        }
        returnCursor.close();
        if (returnString == null)
            return null;

        final ContentResolver resolver = getContentResolver();
        InputStream ip;

        try {
            ip = resolver.openInputStream(uri);
            if(ip != null) {
                File outFile = new File(getCacheDir(), returnString);
                // Rejects display names such as "../x" that resolve outside the cache directory.
                // The trailing separator keeps a sibling directory whose name merely starts with
                // the cache path from passing.
                if (!outFile.getCanonicalPath().startsWith(getCacheDir().getCanonicalPath() + File.separator)) {
                    ip.close();
                    throw new IOException("Invalid file name: " + returnString);
                }
                FileOutputStream fo = new FileOutputStream(outFile);
                // Splits on a literal dot, and the last part is the extension, so "a.b.pti" yields
                // "pti" and a name without a dot yields the whole name.
                String[] splittedExtension = returnString.split("\\.");
                String extension = splittedExtension[splittedExtension.length - 1];
                int bufferLength = 0;

                // PTI gives 128 * 1024 = 131072 bytes and PDB gives 62858 + 1428 = 64286 bytes.
                // Any other extension leaves the buffer length at 0.
                if(extension.equals("PTI") || extension.equals("pti"))
                    bufferLength = 128 * 1024;
                else if(extension.equals("PDB") || extension.equals("pdb"))
                    bufferLength = 62858 + 1428;
                mArchive = new byte[bufferLength];
                // With a zero-length buffer, read returns 0, so nothing is copied and an empty
                // file is left in the cache. Only the bytes read are written.
                int count;
                while((count = ip.read(mArchive, 0, mArchive.length)) > 0)
                    fo.write(mArchive, 0, count);

                fo.close();
                ip.close();

                Log.i(CLASSTAG, "Length of buffer : " + mArchive.length);

                // An empty string marks an unsupported extension.
                if(bufferLength == 0)
                    returnString = "";
                else
                    returnString = getCacheDir().getPath() + "/" + returnString;
            }
        } catch (IOException e) {
            e.printStackTrace();
            returnString = null;
        }
        return returnString;
    }

    private void locationPermissionGrantAction(){
        // The GPS provider is only checked up to API level 30 (R); newer versions go straight to
        // the splash.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            //Check whether GPS tracking is enabled//
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                if (dialogFragment != null && !dialogFragment.isVisible())
                    dialogFragment.show(getFragmentManager(), "Location Enable Alert Dialog");

            } else {
                // Clearing the field means a later pass with GPS off will not show the dialog
                // again.
                if (dialogFragment != null && dialogFragment.isVisible()) {
                    dialogFragment.dismiss();
                    dialogFragment = null;
                }
                splashAction();
            }
        }else{
            splashAction();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the code used when opening location settings in onDialogPositiveClick, so
        // returning from there repeats the GPS check.
        if (requestCode == 101) {
            locationPermissionGrantAction();
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 101);
        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
        // Closes every activity in this task, not just the splash.
        finishAffinity();
    }
}

/*
 * Hosts the app's main screen: a navigation drawer of help, reconnect, log and firmware actions, a
 * segmented radio control that swaps fragments into one container, and connection state that
 * fragments read and write through getters and setters. Static fields hold the shared Bluetooth
 * service, the current fragment instances and a running log list, so fragments can reach them
 * without a reference to the activity. Connecting goes through reconnect, whose confirm button
 * creates the service if needed and calls connectExecute to connect on a worker thread. Log export
 * joins the log list into text, writes it to external storage off the main thread, then starts a
 * share intent on the main thread. onCreate must run first, because it builds the views, the
 * drawer toggle and the log list that the other methods use.
 */
package mp.com.acceptortools.ui.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mp.com.acceptortools.R;
import mp.com.acceptortools.adapter.DrawerListAdapter;
import mp.com.acceptortools.model.AcceptorModel;
import mp.com.acceptortools.model.ListTitleInfo;
import mp.com.acceptortools.service.BluetoothService;
import mp.com.acceptortools.service.SkypeService;
import mp.com.acceptortools.ui.fragment.ConfigurationFragment;
import mp.com.acceptortools.ui.fragment.ConfigureDongleFragment;
import mp.com.acceptortools.ui.fragment.CustomDialogFragment;
import mp.com.acceptortools.ui.fragment.FlashUpdate;
import mp.com.acceptortools.ui.fragment.HomeFragment;
import mp.com.acceptortools.utils.Constants;
import mp.com.acceptortools.utils.HandleActivityVisibility;
import mp.com.acceptortools.utils.PDUtils;
import mp.com.acceptortools.utils.PostDataHelper;
import mp.com.acceptortools.utils.TopExceptionHandler;
import mp.com.acceptortools.utils.Utility;
import mp.com.acceptortools.widget.RadioWidget;

/**
 * The activity is its own listener for drawer open and close events, drawer row clicks and radio
 * group checks.
 */
public class BaseActivity extends AppCompatActivity implements DrawerLayout.DrawerListener,
        AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Used both as the Logcat tag and as the prefix of each entry added to mListLog.
     */
    public static final String CLASSTAG = "BaseActivity";

    /**
     * The row order is the contract with displayView: row index 0 to 5 selects the action there,
     * so reordering these rows changes which action each row runs.
     */
    private ArrayList<ListTitleInfo> navDrawerItems;

    /**
     * The application context, set in onCreate and passed to the call service helper in skypeCall.
     */
    protected Context context;

    /**
     * Title shown while the drawer is open; onCreate sets it and mTitle to the activity title.
     */
    private CharSequence mDrawerTitle;

    /**
     * Title restored when the drawer closes; setTitle keeps it current.
     */
    private CharSequence mTitle;

    /**
     * Filled from the launching intent in onCreate and exposed through the getter; this class does
     * not read it otherwise.
     */
    private byte[] mPtiByteArray;

    private String mFilePath;

    private boolean isHandlerChanged;

    /**
     * Static, so one service instance is shared by the activity and its fragments and outlives a
     * single activity instance. It stays null until the user confirms the reconnect dialog.
     */
    public static BluetoothService mBluetoothService;

    private ListView mDrawerList;

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerListAdapter drawerAdapter;

    private DrawerLayout mDrawerLayout;

    private AcceptorModel mAcceptorModel;

    /**
     * getLatestFirmware refuses to run while this is null or empty, and passes it to
     * PostDataHelper otherwise.
     */
    private String mConnectedDevice;

    private boolean isInfoSet;

    private boolean isValidDevice;

    /**
     * onDestroy stops the service and removes the bond only while this flag is true.
     */
    private boolean isConnected;

    public AcceptorModel getAcceptorModel() {
        return mAcceptorModel;
    }

    public void setAcceptorModel(AcceptorModel acceptorModel) {
        mAcceptorModel = acceptorModel;
    }

    public byte[] getPtiByteArray() {
        return mPtiByteArray;
    }

    public void setPtiByteArray(byte[] ptiByteArray) {
        mPtiByteArray = ptiByteArray;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public boolean isHandlerChanged() {
        return isHandlerChanged;
    }

    public void setHandlerChanged(boolean isHandlerChanged) {
        this.isHandlerChanged = isHandlerChanged;
    }

    public boolean isValidDevice() {
        return isValidDevice;
    }

    public void setValidDevice(boolean validDevice) {
        isValidDevice = validDevice;
    }

    public String getConnectedDevice() {
        return mConnectedDevice;
    }

    public void setConnectedDevice(String connectedDevice) {
        mConnectedDevice = connectedDevice;
    }

    public boolean isInfoSet() {
        return isInfoSet;
    }

    public void setInfoSet(boolean infoSet) {
        isInfoSet = infoSet;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    /**
     * A null device hides the segmented control in onCreate and makes onCheckedChanged revert any
     * tab change.
     */
    public BluetoothDevice getBtDevice() {
        return mBtDevice;
    }

    public void setBtDevice(BluetoothDevice btDevice) {
        mBtDevice = btDevice;
    }

    private BluetoothDevice mBtDevice;

    public static String mFirmwareResponse;

    /**
     * Replaced with a new instance each time the flash tab is selected; displayView reads its
     * isFileSending flag to block a reconnect during a transfer.
     */
    public static FlashUpdate flashUpdate;

    /**
     * Replaced with a new instance each time the config tab is selected.
     */
    public static ConfigurationFragment configFragment;

    /**
     * Recreated empty in every onCreate, so entries from an earlier activity instance are dropped.
     * Several methods append to it, and trySendErrorLog joins it into the exported log text.
     */
    public static ArrayList<String> mListLog;

    /**
     * Assigned only when the home tab is selected in onCheckedChanged; the HomeFragment loaded in
     * onCreate is not stored here, so this can be null while home is shown.
     */
    public static HomeFragment mHomeFragment;

    /**
     * Set by createLogFile and read by sendEmail, which therefore must run only after a successful
     * write.
     */
    private File mLogFile;

    /**
     * Id of the last accepted radio button, starting at rb_home. onCheckedChanged reverts to it
     * when the link is down and compares against it to skip repeated events.
     */
    private int oldCheckedItem;

    public static String mResponseMsg;

    public RadioWidget mRadioWidget;

    private ProgressDialog loadingdialog;

    public RadioButton rbHome, rbConfig, rbFav, rbFlash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_main);
        context = getApplicationContext();
        mListLog = new ArrayList<String>();
        mRadioWidget = findViewById(R.id.segmented_control);
        // The buttons are found inside the widget's RadioGroup rather than the activity root.
        rbConfig = mRadioWidget.mRGroup.findViewById(R.id.rb_config);
        rbFlash = mRadioWidget.mRGroup.findViewById(R.id.rb_flash);
        rbFav = mRadioWidget.mRGroup.findViewById(R.id.rb_fav);
        rbHome = mRadioWidget.mRGroup.findViewById(R.id.rb_home);

        // On a fresh instance mBtDevice is still null, so the else branch runs only if setBtDevice
        // was called before this point. Home stays enabled in both branches; the other three tabs
        // need a device.
        if (getBtDevice() == null) {
            mRadioWidget.setVisible(false);
            rbConfig.setEnabled(false);
            rbFlash.setEnabled(false);
            rbFav.setEnabled(false);
        } else {
            mRadioWidget.setVisible(true);
            rbConfig.setEnabled(true);
            rbFlash.setEnabled(true);
            rbFav.setEnabled(true);
        }

        // Registered after the initial enabled state is set; from here on every check change goes
        // through onCheckedChanged.
        mRadioWidget.mRGroup.setOnCheckedChangeListener(this);

        // Missing extras yield null for both the path and the byte array.
        Intent intent = getIntent();
        if (intent != null) {
            setFilePath(intent.getStringExtra(SplashActivity.PATH_KEY));
            setPtiByteArray(intent.getByteArrayExtra(SplashActivity.BYTE_ARRAY));
        }
        // setup and layout navigation drawer
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mDrawerList = findViewById(R.id.lv_drawer);

        // navigation drawer items
        navDrawerItems = new ArrayList<ListTitleInfo>();
        // Rows 0 and 1 carry icons; the remaining rows pass -1 as their icon id.
        navDrawerItems.add(new ListTitleInfo(
                getResources().getString(R.string.menu_get_help),
                R.drawable.callbutton_trans_32px));
        navDrawerItems.add(new ListTitleInfo(
                getResources().getString(R.string.menu_get_help),
                R.drawable.phone_call_icon));
        navDrawerItems.add(new ListTitleInfo(getResources().getString(R.string.menu_reconnect), -1));
        navDrawerItems.add(new ListTitleInfo(getResources().getString(R.string.menu_send_log_report), -1));
        navDrawerItems.add(new ListTitleInfo(
                getResources().getString(R.string.menu_licenses), -1));
        navDrawerItems.add(new ListTitleInfo(
                getResources().getString(R.string.menu_latest_firmware), -1));

        // setting the nav drawer list adapter to the listview
        mDrawerList.setOnItemClickListener(this);
        // The adapter is built with the application context rather than the activity.
        drawerAdapter = new DrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(drawerAdapter);

        // setting action bar
        customActionBar(getString(R.string.home));

        // drawer toggle
        mDrawerToggle = new ActionBarDrawerToggle(this, // host Activity
                mDrawerLayout, // DrawerLayout object
                R.string.app_name, // nav drawer open - description for accessibility
                R.string.app_name // nav drawer close - description for accessibility
        );
        // The same drawer icon is also set on the action bar in customActionBar, so both
        // indicators match.
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_navigation_drawer);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Both listeners are needed: the toggle animates the indicator, and this activity swaps
        // the title and refreshes the menu.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerLayout.addDrawerListener(this);

        // global exception handler
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

        // On recreation the fragment manager restores the previous fragment itself, so a replace
        // here would run only on first creation.
        if (savedInstanceState == null) {
            loadFragment(false, new HomeFragment(), HomeFragment.CLASSTAG);
        }

        // Starts at home to match the fragment loaded above.
        oldCheckedItem = R.id.rb_home;
    }

    /**
     * Inflates a fresh header view on each call and installs it as the custom action bar view
     * holding the given title; onCreate calls it with the home title.
     */
    public void customActionBar(String title) {
        ViewGroup customNav = (ViewGroup) this.getLayoutInflater().inflate(R.layout.actionbar_header, null);
        TextView header = customNav.findViewById(R.id.tv_action_bar);
        header.setText(title);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.purple)));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(customNav);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_navigation_drawer);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home indicator to open or close the drawer; other items
        // fall through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, including after invalidateOptionsMenu in the drawer
        // callbacks, so these items stay hidden and the refresh item shows no action view.
        menu.findItem(R.id.action_disconnect).setVisible(false);
        menu.findItem(R.id.action_scan).setVisible(false);
        menu.findItem(R.id.action_stop).setVisible(false);
        menu.findItem(R.id.menu_refresh).setActionView(null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        // Records the paused state in HomeFragment-independent shared state; onResume records the
        // opposite.
        HandleActivityVisibility.activityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown happens only when a service exists and the connected flag is set: the service
        // is stopped first, then the bond with the stored device is removed.
        if (mBluetoothService != null) {
            if (isConnected()) {
                mBluetoothService.stop();
                if (getBtDevice() != null) {
                    unpairDevice(getBtDevice());
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        HandleActivityVisibility.activityResumed();
        super.onResume();
    }

    /**
     * Drawer methods
     */
    @Override
    public void onDrawerClosed(View view) {
        // Restores the screen title and re-runs onPrepareOptionsMenu.
        getSupportActionBar().setTitle(mTitle);
        invalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View view) {
        // Shows the drawer title while the drawer is open.
        getSupportActionBar().setTitle(mDrawerTitle);
        invalidateOptionsMenu();
    }

    /**
     * Left empty; the toggle registered in onCreate already handles slide movement.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Navigation drawer item click listener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the tapped row, closes the drawer, then runs the row's action by its index.
        mDrawerList.setItemChecked(position, true);
        mDrawerList.setSelection(position);
        mDrawerLayout.closeDrawer(Gravity.LEFT);
        mDrawerList.setFocusable(true);
        displayView(position);
    }

    private void displayView(int position) {
        // Example: tapping the third row gives position 2, which resets the Bluetooth link unless
        // a flash transfer is running.
        switch (position) {
            case 0:
                skypeCall();
                break;
            case 1:
                getHelpPhone();
                break;
            case 2:
                // The reset is refused with a toast while flashUpdate reports isFileSending.
                if (flashUpdate != null && flashUpdate.isFileSending) {
                    Toast.makeText(getApplicationContext(), "Please wait, Flash Update is in progress!",
                            Toast.LENGTH_LONG).show();
                } else {
                    // reset the Bluetooth connection
                    if (mBluetoothService != null) {
                        // After connectionLost, the isDCPopUp flag is cleared on each of the three
                        // stored fragments that exist; null ones are skipped.
                        mBluetoothService.connectionLost();
                    }
                    if (mHomeFragment != null) {
                        mHomeFragment.isDCPopUp = false;
                    }
                    if (flashUpdate != null) {
                        flashUpdate.isDCPopUp = false;
                    }
                    if (configFragment != null) {
                        configFragment.isDCPopUp = false;
                    }
                }
                break;
            case 3:
                trySendErrorLog();
                break;
            case 4:
                license();
                break;
            case 5:
                getLatestFirmware();
                break;
            default:
                break;
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        // Also updates mTitle so onDrawerClosed restores this title rather than the one from
        // creation.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Logs the request, then replaces whatever is in the container with the given fragment under
     * the tag. isTop is not read, no back stack entry is added, and commit runs the change
     * asynchronously.
     */
    public void loadFragment(boolean isTop, Fragment fragment, String tag) {
        Log.i(BaseActivity.CLASSTAG, "loadFragment " + tag);
        mListLog.add(BaseActivity.CLASSTAG + " loadFragment " + tag);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // A fragment already under this tag only produces a log line; the replace below still
        // installs the new instance.
        if (fm.findFragmentByTag(tag) != null) {
            Log.i(BaseActivity.CLASSTAG + "fragment already loaded", tag);
            mListLog.add(BaseActivity.CLASSTAG + ":loadFragment -- fragment already loaded " + tag);
        }
        fragmentTransaction.replace(R.id.fl_fragment_container, fragment, tag);
        // commit throws IllegalStateException if called after the activity saved its state.
        fragmentTransaction.commit();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // With no connected service or no device the check is undone by re-checking
        // oldCheckedItem, so the visible tab stays where it was.
        if (mBluetoothService.getState() != BluetoothService.STATE_CONNECTED || getBtDevice() == null) {
            mRadioWidget.mRGroup.check(this.oldCheckedItem);
            Toast.makeText(this, "Device connection was lost", Toast.LENGTH_SHORT).show();
        } else {
            if (checkedId != this.oldCheckedItem) {
                // oldCheckedItem is updated before the fragment loads. A repeated event for the
                // same id then skips this branch and does not reload anything.
                this.oldCheckedItem = checkedId;
                switch (checkedId) {
                    case R.id.rb_home: {
                        // The home and config tabs show a Reading progress dialog before loading;
                        // the fav and flash tabs do not.
                        PDUtils.showSimpleProgressDialog(this, "", "Reading...", false);
                        // A new instance is created on each switch and kept in the static field so
                        // displayView and reconnect can reach it.
                        mHomeFragment = new HomeFragment();
                        loadFragment(false, mHomeFragment, HomeFragment.CLASSTAG);
                        break;
                    }
                    case R.id.rb_config: {
                        PDUtils.showSimpleProgressDialog(this, "", "Reading...", false);
                        configFragment = new ConfigurationFragment();
                        loadFragment(false, configFragment, ConfigurationFragment.CLASSTAG);
                        break;
                    }
                    case R.id.rb_fav: {
                        ConfigureDongleFragment configureDongleFragment = new ConfigureDongleFragment();
                        loadFragment(false, configureDongleFragment, ConfigureDongleFragment.CLASSTAG);
                        break;
                    }
                    case R.id.rb_flash: {
                        flashUpdate = new FlashUpdate();
                        loadFragment(false, flashUpdate, FlashUpdate.CLASSTAG);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Menu drawer item methods
     */

    private void skypeCall() {
        // The service is built from a URI string resource and started with the application
        // context.
        SkypeService skypeCall = new SkypeService(getResources().getString(R.string.skype_uri));
        skypeCall.initiateSkypeUri(context);
    }

    private void getHelpPhone() {
        String phone = "5550100000";
        // ACTION_DIAL only opens the dialer with the number filled in and needs no call
        // permission; it is attempted only when the SIM reports ready.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
        } else {
            Toast.makeText(getApplicationContext(),
                    "Unfortunately you can't dial from this device.", Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void about() {
        // Logs the call, then shows an informational dialog whose two button callbacks do nothing.
        mListLog.add(CLASSTAG + " about");
        CustomDialogFragment.IYesNoListener yesNoListener = new CustomDialogFragment.IYesNoListener() {
            @Override
            public void onYesCustomDialog(String callBackName, View v) {
            }

            @Override
            public void onNoCustomDialog(String callBackName, View v) {
            }

        };
        CustomDialogFragment dialogFrag = Utility.createCustomAlertDialog(yesNoListener,
                "21316895001.7", getString(R.string.about), null,
                getString(R.string.help_ok),
                getString(R.string.help_cancel));
        dialogFrag.showCustomDialog(this);
    }

    private void license() {
        CustomDialogFragment.IYesNoListener yesNoListener = new CustomDialogFragment.IYesNoListener() {
            @Override
            public void onYesCustomDialog(String callBackName, View v) {
            }

            @Override
            public void onNoCustomDialog(String callBackName, View v) {
            }

        };
        // Uses the four-argument dialog overload; both button callbacks are empty.
        CustomDialogFragment dialogFrag = Utility.createCustomAlertDialog(yesNoListener,
                getString(R.string.licenses_title), getString(R.string.help_ok), null);
        dialogFrag.showCustomDialog(this);
    }

    private void getLatestFirmware() {
        // A device name is required because it is sent with the firmware request.
        if (mConnectedDevice == null || mConnectedDevice.length() == 0) {
            Toast.makeText(getBaseContext(), "You must be connected to a device to request firmware", Toast.LENGTH_SHORT)
                    .show();
        } else {
            CustomDialogFragment.IYesNoListener yesNoListener = new CustomDialogFragment.IYesNoListener() {
                @Override
                public void onYesCustomDialog(String callBackName, View v) {
                }

                // The request is sent from onNoCustomDialog; onYesCustomDialog does nothing. After
                // sending, a confirmation dialog follows.
                @Override
                public void onNoCustomDialog(String callBackName, View v) {
                    PostDataHelper.execute(callBackName, mConnectedDevice, "Normal");
                    getLatestFirmwareConf();
                }

            };
            // Uses the seven-argument dialog overload with the firmware message and title.
            CustomDialogFragment dialogFrag = Utility.createCustomAlertDialog(yesNoListener,
                    getString(R.string.firmware_msg), null, getString(R.string.firmware_title), null,
                    getString(R.string.help_ok),
                    getString(R.string.help_cancel));
            dialogFrag.showCustomDialog(this);
        }

    }

    private void getLatestFirmwareConf() {
        CustomDialogFragment.IYesNoListener yesNoListener = new CustomDialogFragment.IYesNoListener() {
            @Override
            public void onYesCustomDialog(String callBackName, View v) {

            }

            @Override
            public void onNoCustomDialog(String callBackName, View v) {
            }

        };
        // The message is the confirmation text, a blank line, the day text, a line break and the
        // time text.
        CustomDialogFragment dialogFrag = Utility.createCustomAlertDialog(yesNoListener,
                getString(R.string.firmware_msg_confirmation) + "\n\n" + getString(R.string.firmware_day) + "\n" + getString(R.string.firmware_time), getString(R.string.firmware_title), null,
                getString(R.string.help_ok),
                getString(R.string.help_cancel));
        dialogFrag.showCustomDialog(this);
    }

    /**
     * Communication Link Related methods
     */

    public void reconnect(final Handler handler, final BluetoothDevice device) {
        // The handler and device are logged through their toString values.
        Log.i(CLASSTAG, "reconnect " + handler + " " + device);
        mListLog.add(BaseActivity.CLASSTAG + " reconnect " + handler + " " + device);
        CustomDialogFragment.IYesNoListener yesNoListener = new CustomDialogFragment.IYesNoListener() {

            @Override
            public void onYesCustomDialog(String callBackName, View v) {
                // The service is created lazily with the handler passed here. If a service already
                // exists, it keeps whatever handler it was built with and the handler given here is ignored.
                if (mBluetoothService == null) {
                    mBluetoothService = new BluetoothService(getApplicationContext(), handler);
                    if (device != null) {
                        connectExecute(device);
                    }

                } else {
                    if (device != null) {
                        connectExecute(device);
                    }
                }
            }

            @Override
            public void onNoCustomDialog(String callBackName, View v) {
                // Declining selects the home tab, which goes through onCheckedChanged, and shows
                // the disconnect layout on the home fragment if it is visible.
                rbHome.setChecked(true);
                if (mHomeFragment != null && mHomeFragment.isVisible()) {
                    mHomeFragment.manageDisconnectLayout();
                }
            }
        };

        CustomDialogFragment dialogFrag = Utility.createCustomAlertDialog(yesNoListener,
                getString(R.string.disconnect_msg), getString(R.string.disconnect_title), null,
                getString(R.string.help_ok), getString(R.string.help_cancel));
        // Nothing happens until the user answers; the connect work is all in the callbacks above.
        dialogFrag.showCustomDialog(this);
    }

    // in case of read/write fail
    public void failReadWriteDialog() {
        Log.i(CLASSTAG, "failReadWriteDialog");
        mListLog.add(BaseActivity.CLASSTAG + " failReadWriteDialog");
        CustomDialogFragment.IYesNoListener yesNoListener = new CustomDialogFragment.IYesNoListener() {

            @Override
            public void onYesCustomDialog(String callBackName, View v) {
            }

            @Override
            public void onNoCustomDialog(String callBackName, View v) {
            }

        };
        // Two message lines joined by a line break; both button callbacks are empty.
        CustomDialogFragment dialogFrag = Utility.createCustomAlertDialog(yesNoListener,
                getString(R.string.checksum_error_msg_1) + "\n" + getString(R.string.checksum_error_msg_2),
                getString(R.string.checksum_error_title), null, getString(R.string.help_ok),
                getString(R.string.help_cancel));
        dialogFrag.showCustomDialog(this);
    }

    public void dipsOnDialogMsg(String data) {
        CustomDialogFragment.IYesNoListener yesNoListener = new CustomDialogFragment.IYesNoListener() {

            @Override
            public void onYesCustomDialog(String callBackName, View v) {
            }

            @Override
            public void onNoCustomDialog(String callBackName, View v) {
            }
        };
        // The caller's data is appended after the message with a single space.
        CustomDialogFragment dialogFrag = Utility.createCustomAlertDialog(yesNoListener, getString(R.string.dips_on_msg) + " " + data,
                getString(R.string.dips_on), null, getString(R.string.help_ok), getString(R.string.help_cancel));
        dialogFrag.showCustomDialog(this);
    }

    /**
     * I/O FILE METHODS ALL GO HERE
     */

    @SuppressWarnings("unused")
    File createLogFile(String logText) {

        // The file lives in a directory under external storage, which is created first if absent.
        String fname = "PyramidLogs.txt";
        File direc = new File(Environment.getExternalStorageDirectory(), Constants.STORAGE_DIRECTORY);

        if (!direc.exists()) {
            direc.mkdirs();
        }
        mLogFile = new File(direc, fname);

        try {
            // FileWriter without the append flag truncates, so each export replaces the previous
            // log; append here writes into the emptied file.
            FileWriter fileWriter = new FileWriter(mLogFile);
            fileWriter.append(logText);
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning null tells createFileExecute to skip sendEmail.
            return null;
        }
        return mLogFile;
    }

    void sendEmail() {
        // A content URI from the app's FileProvider: a file URI may not leave the app on Android 7+.
        Uri path = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mLogFile);
        // One empty address in EXTRA_EMAIL leaves the recipient to the user. The read grant flag
        // lets the receiving app open the content URI.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pyramid Acceptor Log");
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_TEXT, "PFA, Pyramid log text file.");
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is not part of the public BluetoothDevice API, so it is looked up and
            // invoked by reflection; any failure is logged to Logcat and mListLog.
            device.getClass().getMethod("removeBond", (Class[]) null).invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(CLASSTAG, e.getMessage());
            mListLog.add(BaseActivity.CLASSTAG + " " + e.getMessage());
        }
    }

    public void trySendErrorLog() {
        // Each entry becomes a dash, the entry and a line break; for entries a and b the text is
        // "-a\n-b\n". An empty or null list only shows a toast.
        if (mListLog != null && !mListLog.isEmpty()) {
            StringBuilder str = new StringBuilder();
            for (String log : mListLog) {
                str.append("-" + log + "\n");
            }
            createFileExecute(str.toString());

        } else {
            Toast.makeText(getApplicationContext(), "No Log recorded", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The file is written off the main thread, then sendEmail is posted to the main thread, only
     * if the file was written.
     */
    public void createFileExecute(String logText) {
        // A new single-thread executor per call; shutdown after submitting lets the queued task
        // finish and then ends the thread.
        ExecutorService service = Executors.newSingleThreadExecutor();
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        service.execute(() -> {
            File logFile = null;
            try {
                logFile = createLogFile(logText);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (logFile != null) {
                mainThreadHandler.post(() -> {
                    sendEmail();
                });
            }
        });
        service.shutdown();
    }

    public void pti_createLogFile(final String str) {
      // Same write-then-share path as trySendErrorLog, but the caller supplies the text.
      createFileExecute(str);
    }

    /**
     * This locks the drawer closed and hides its indicator. unfreezeDrawer reverses both changes.
     */
    public void freezeDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
    }

    public void unfreezeDrawer() {
        // Unlocks the drawer and restores the indicator hidden by freezeDrawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerToggle.setDrawerIndicatorEnabled(true);

    }

    /**
     * mBluetoothService must already be non-null. The progress
     * dialog is removed on the main thread once connect returns or throws; exceptions are printed
     * and swallowed.
     */
    public void connectExecute(BluetoothDevice device) {
        // The dialog is shown on the calling thread before work starts, so this must be called on
        // the main thread.
        PDUtils.showSimpleProgressDialog(this, "", "Connecting...", false);
        ExecutorService service = Executors.newSingleThreadExecutor();
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        service.execute(() -> {
            try {
                mBluetoothService.connect(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mainThreadHandler.post(() -> {
                PDUtils.removeSimpleProgressDialog();
            });
        });
        service.shutdown();
    }

    /**
     * Runs the same steps as connectExecute through AsyncTask: dialog before, connect in the
     * background, dialog removed after.
     */
    class ConnectTask extends AsyncTask<BluetoothDevice, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PDUtils.showSimpleProgressDialog(BaseActivity.this, "", "Connecting...", false);
        }

        @Override
        protected Void doInBackground(BluetoothDevice... net) {
            try {
                // Only the first device passed to execute is connected; exceptions are printed and
                // the dialog is still removed in onPostExecute.
                mBluetoothService.connect(net[0]);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            PDUtils.removeSimpleProgressDialog();
        }
    }

}

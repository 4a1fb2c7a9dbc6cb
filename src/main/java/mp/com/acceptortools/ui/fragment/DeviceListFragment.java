/*
 * Discovers nearby classic Bluetooth devices whose reported name is "android", lists them as
 * dongle entries merged with records from a local database, and connects to whichever one the user
 * taps. onCreate loads the stored dongles into a map keyed by address, and onCreateView builds the
 * list and starts a scan at once. The broadcast receiver, registered between onResume and onPause,
 * appends each new match to both the list adapter and a parallel device list. A tap cancels
 * discovery, maps the chosen entry back to its device by address and hands it to a new
 * BluetoothService, whose callbacks arrive on mHandlerBT; on connect it sends a command and, a
 * second later, loads the home fragment. On Android 12 and later, missing scan or connect
 * permissions are requested, and onRequestPermissionsResult resumes discovery or the
 * enable-Bluetooth prompt.
 */
package mp.com.acceptortools.ui.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mp.com.acceptortools.R;
import mp.com.acceptortools.adapter.BluetoothDeviceAdapter;
import mp.com.acceptortools.delegate.DongleDataSource;
import mp.com.acceptortools.model.BluestreamDongle;
import mp.com.acceptortools.service.BluetoothService;
import mp.com.acceptortools.ui.activity.BaseActivity;
import mp.com.acceptortools.utils.Constants;
import mp.com.acceptortools.utils.CustomEmbeddedProgressDialogFragment;
import mp.com.acceptortools.utils.Utility;

/**
 * This class act as initial module to discover new devices
 */
public class DeviceListFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener{
    
    /**
     * Used as the log prefix, as the fragment-manager tag that onCreate looks this fragment up by,
     * and as the tag passed to Utility with the progress dialog.
     */
    public static final String CLASSTAG = "DeviceListFragment";

    private BaseActivity mBaseActivity;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDeviceAdapter mBTAdapter;
    /**
     * Devices found in the current scan, appended in the same order as the entries in mBTAdapter.
     * The receiver uses it to skip duplicates, and onItemClick uses it to turn a chosen dongle
     * back into its BluetoothDevice by address.
     */
    private ArrayList<BluetoothDevice> mBTDeviceList;

    private Context mContext;

    /**
     * The handler and the worker thread test this reference's visibility before they touch the UI.
     */
    private DeviceListFragment mCurrentFragment;

    private Button mBtnScan;
    private Button mBtnStop;
    private ListView mLvDevices;

    /**
     * Set in onItemClick only when a scanned device's address matches the tapped entry; otherwise
     * it keeps its earlier value. The handler logs it on connection.
     */
    private BluetoothDevice device;

    /**
     * Request code for the system prompt that asks the user to turn Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private DongleDataSource db;
    /**
     * Stored dongles keyed by MAC address, filled once in onCreate. The receiver uses it to show
     * saved nicknames and to write broadcast-name changes back to the database.
     */
    private HashMap<String, BluestreamDongle> macNickMap;

    private CustomEmbeddedProgressDialogFragment progressDialog;

    private String mData;
    private String mConnectedDeviceName = null;

    private HomeFragment mHomeFragment;

    public static final int REQ_CODE = 102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(CLASSTAG, "onCreate");
        BaseActivity.mListLog.add(CLASSTAG +" onCreate");
        // The database stays open for the fragment's whole lifetime, because the receiver writes
        // name updates through it; onDestroy closes it.
        db = new DongleDataSource(getActivity().getApplicationContext());
        db.open();
        macNickMap = new HashMap<String, BluestreamDongle>();
        List<BluestreamDongle> dongleList = db.getAllDongles();

        // A later record with the same address overwrites an earlier one, so the map keeps one
        // dongle per address.
        for (BluestreamDongle b : dongleList) {
            macNickMap.put(b.getAddress(), b);
        }

        mContext = getActivity().getApplicationContext();

        mBaseActivity = (BaseActivity) getActivity();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mBTDeviceList = new ArrayList<BluetoothDevice>();
        // Looks up the instance registered under CLASSTAG; the visibility checks later go through
        // this reference.
        mCurrentFragment = (DeviceListFragment) getFragmentManager()
                .findFragmentByTag(CLASSTAG);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_list, container, false);
        Log.i(CLASSTAG, "onCreate");
        BaseActivity.mListLog.add(CLASSTAG +" onCreate");
        // Hides the activity's radio group while the device list is on screen.
        mBaseActivity.mRadioWidget.mRGroup.setVisibility(View.GONE);
        initView(rootView);
        // Discovery starts as soon as the view exists, so the list fills without a button press.
        // initView must run first, because scanDevice touches the list and both buttons.
        scanDevice();
        return rootView;
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        mLvDevices = v.findViewById(R.id.ls_device_list);
        (mBtnScan = v.findViewById(R.id.btn_start_scan)).setVisibility(View.VISIBLE);
        (mBtnStop = v.findViewById(R.id.btn_stop_scan)).setVisibility(View.GONE);

        // The adapter holds BluestreamDongle entries, not BluetoothDevice objects, which is why
        // mBTDeviceList is kept alongside it.
        mBTAdapter = new BluetoothDeviceAdapter(getActivity().getApplicationContext(), R.layout.bluetooth_device_list_item);

        mLvDevices.setAdapter(mBTAdapter);
        mLvDevices.setClickable(true);
        mLvDevices.setEnabled(true);
        mLvDevices.setOnItemClickListener(this);

        mBtnScan.setOnClickListener(this);
        mBtnStop.setOnClickListener(this);
    }

    // Collects discovered classic devices broadcasting the name "android"
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(CLASSTAG, "receiver "+action);
            BaseActivity.mListLog.add(CLASSTAG + " receiver "+action);

            // onResume registers only ACTION_FOUND, so any other action is just logged.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }

                // On Android 12 and later, reading a device's name and type needs
                // BLUETOOTH_CONNECT. Without it the device is not recorded, so a later report of
                // the same device can still add it once permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(requireActivity(),
                            Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED) {
                        requestBleConnectPermission();
                        return;
                    }
                }

                // BluetoothDevice equality is by address, so a device reported several times in
                // one scan is listed once.
                if (mBTDeviceList.contains(device)) {
                    return;
                }

                // Three filters follow in order: classic type only, a non-null name, then the name
                // "android" ignoring case. For example, a classic device named "Android" passes,
                // while a dual-mode device with that name is skipped at this step.
                if (device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    Log.d("Bluetooth Scanner",
                            "Skipping non-classic device "+ device.getAddress());
                    return;
                }

                String broadcastName = device.getName();

                if (broadcastName == null) {
                    Log.d("Bluetooth Scanner",
                            "Something is wrong with this device "+ device.getAddress());
                    return;
                }

                if (!broadcastName.equalsIgnoreCase("android")) {
                    Log.d("Bluetooth Scanner",
                            "Skipping device with broadcast name " + device.getName());
                    return;
                }

                BluestreamDongle b;

                // A known address reuses the stored record, so its saved nickname is shown, and a
                // changed broadcast name is updated both in memory and in the database. An unknown
                // address gets a new record that is not saved, labelled "Unconfigured Device".
                if (macNickMap.containsKey(device.getAddress())) {
                    b = macNickMap.get(device.getAddress());

                    if (device.getName() != null && !device.getName().equalsIgnoreCase(b.getBroadcastName())) {
                        b.setBroadcastName(device.getName());
                        db.updateBroadcastName(b);
                    }

                } else {
                    b = new BluestreamDongle();
                    b.setAddress(device.getAddress());
                    b.setNickName("Unconfigured Device");
                    b.setBroadcastName(device.getName());
                }

                // The adapter entry and the device are appended together, keeping both lists at
                // the same positions for onItemClick.
                mBTAdapter.add(b);
                mBTAdapter.notifyDataSetChanged();
                mBTDeviceList.add(device);
            }
        }
    };

    /**
     * Handles the messages that the BluetoothService created in onItemClick posts back: state
     * changes, received data, the device name and toast text.
     */
    public final Handler mHandlerBT = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(CLASSTAG,"mHandlerBT "+msg.toString());
            BaseActivity.mListLog.add(CLASSTAG + " mHandlerBT "+msg.toString());
            switch (msg.what) {
                case Constants.MESSAGE_STATE_CHANGE:
                    // Connection state changed
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Log.i(CLASSTAG, "Connected to "+device);
                            Log.i(CLASSTAG,"mHandlerBT Connected to "+device);
                            // Turns the root view back on after onItemClick disabled the list for
                            // the connection attempt.
                            getView().setClickable(true);
                            getView().setEnabled(true);
                            BaseActivity.mListLog.add(CLASSTAG +" mHandlerBT BluetoothService.STATE_CONNECTED Connected to "+device.toString());
                            // Connected to device
                            mBaseActivity.setHandlerChanged(true);
                            mBaseActivity.setConnected(true);
                            mHomeFragment = new HomeFragment();
                            // Runs off the UI thread because it sleeps. It writes a fixed
                            // four-byte command through the shared service, waits one second, and
                            // then loads the home fragment and hides the dialog only if this
                            // fragment is still visible; if it has been hidden in the meantime, no
                            // navigation happens.
                            final Thread infoThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    byte[] msgArray =  new byte[] { 0x03 , (byte) 0xFD, (byte) 0xB5, (byte) 0xB5 };
                                    BaseActivity.mBluetoothService.write(msgArray);
                                    try {
                                        Thread.sleep(1000L);
                                    } catch (InterruptedException e) {
                                        // Restores the interrupt flag; the visibility check and
                                        // navigation still run after an early wake-up.
                                        Thread.currentThread().interrupt();
                                    }
                                    if(mCurrentFragment.isVisible()) {
                                        mBaseActivity.loadFragment(false, mHomeFragment, HomeFragment.CLASSTAG);
                                        stopProgressDialog();
                                    }
                                }
                            });

                            infoThread.start();

                            break;
                        case BluetoothService.STATE_CONNECTING:
                            // Attempting to connect device
                            Log.i(CLASSTAG,"mHandlerBT Status -> Connecting...");
                            BaseActivity.mListLog.add(CLASSTAG + " BluetoothService.STATE_CONNECTED mHandlerBT Status -> Connecting...");
                            break;
                        case 1:
                        case BluetoothService.STATE_NONE:
                            // Not connected: dump the collected log
                            Log.i(CLASSTAG,"mHandlerBT Status -> Not Connected");
                            BaseActivity.mListLog.add(CLASSTAG + "mHandlerBT Status -> Not Connected");
                            // The list is never cleared here, so each disconnect prints every
                            // entry collected so far.
                            if(BaseActivity.mListLog != null && !BaseActivity.mListLog.isEmpty()){
                                for (int i = 0; i < BaseActivity.mListLog.size(); ++i) {
                                    Log.i(CLASSTAG,BaseActivity.mListLog.get(i));
                                }
                            }
                            // A failed or lost link gives the list and the scan button back.
                            if(mCurrentFragment.isVisible()) {
                                stopProgressDialog();
                                stopScanning();
                            }
                            break;
                    }
                    break;
                case Constants.MESSAGE_READ:
                    // Keeps only the latest received text in a static field on BaseActivity; each
                    // new read replaces the previous one.
                    BaseActivity.mResponseMsg = msg.getData().getString("messageData");
                    break;
                case Constants.MESSAGE_DEVICE_NAME:
                    Log.i(CLASSTAG, "Connected to "+device);
                    break;
                case Constants.MESSAGE_TOAST:
                    // Toasts appear only while this fragment is visible, so messages that arrive
                    // after navigating away are dropped.
                    if(mCurrentFragment.isVisible()) {
                        Log.i(CLASSTAG, "mHandlerBT Message : " + msg.getData().getString(Constants.TOAST));
                        BaseActivity.mListLog.add(CLASSTAG + " mHandlerBT Message : " + msg.getData().getString(Constants.TOAST));
                        Toast.makeText(getActivity(), msg.getData().getString(Constants.TOAST), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.i(CLASSTAG, "onResume");
        BaseActivity.mListLog.add(CLASSTAG +" onResume");
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The receiver is registered only while the fragment is resumed and removed in onPause,
        // matching how long a scan runs.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(CLASSTAG, "onPause");
        BaseActivity.mListLog.add(CLASSTAG +" onPause");
        // Discovery is cancelled on leaving the screen, before the receiver is removed.
        stopScanning();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        db.close();
    }

    /**
     * Sets the activity's action bar title to the available-devices string.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity)getActivity()).customActionBar(getString(R.string.available_device));
    }

    /**
     * Resets the UI to the idle state before the permission check, so the buttons switch back even
     * when BLUETOOTH_SCAN is missing and discovery cannot be cancelled.
     */
    private void stopScanning(){
        Log.i(CLASSTAG,"stopScanning");
        BaseActivity.mListLog.add(CLASSTAG +" stopScanning");
        mLvDevices.setClickable(true);
        mLvDevices.setEnabled(true);
        mBtnStop.setVisibility(View.GONE);
        mBtnScan.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.BLUETOOTH_SCAN
            ) != PackageManager.PERMISSION_GRANTED) {
                requestBleScanPermission();
                return;
            }
        }
        if(mBluetoothAdapter.isDiscovering()){
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * This is used to show all the available devices
     */
    private void scanDevice() {
        Log.i(CLASSTAG,"scanDevice");
        BaseActivity.mListLog.add(CLASSTAG +" scanDevice");
        // If Bluetooth is off, asks the user to enable it, first requesting BLUETOOTH_CONNECT on
        // Android 12 and later. Setup continues without waiting for the user's answer.
        if (!mBluetoothAdapter.isEnabled()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED) {
                requestBleConnectPermission();
            } else {
                Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBT, REQUEST_ENABLE_BT);
            }
        }
        mLvDevices.setClickable(true);
        mLvDevices.setEnabled(true);
        mBtnScan.setVisibility(View.GONE);
        mBtnStop.setVisibility(View.VISIBLE);

        // Both lists are cleared together so they stay aligned for the new scan.
        mBTDeviceList.clear();
        mBTAdapter.clear();

        // Without BLUETOOTH_SCAN, discovery waits for onRequestPermissionsResult, which starts it
        // once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.BLUETOOTH_SCAN
        ) != PackageManager.PERMISSION_GRANTED) {
            requestBleScanPermission();
        } else {
            mBluetoothAdapter.startDiscovery();
        }
        // The dialog stays up until the stop button is pressed, the handler reports no connection,
        // or the connected path has loaded the home fragment.
        initProgressDialog();
    }

    /**
     * This is used to connect to a device
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.BLUETOOTH_SCAN
        ) != PackageManager.PERMISSION_GRANTED) {
            requestBleScanPermission();
        } else {
            mBluetoothAdapter.cancelDiscovery();
        }

        initProgressDialog();

        // The list and both buttons stay disabled until the connected state runs, the connection
        // fails, or a scan is started or stopped again.
        mLvDevices.setClickable(false);
        mLvDevices.setEnabled(false);
        mBtnStop.setVisibility(View.GONE);
        mBtnScan.setVisibility(View.GONE);
        // Maps the tapped position to its dongle; the loop then finds the scanned device with the
        // same address, ignoring case.
        BluestreamDongle b = mBTAdapter.getSelected(position);

        for (BluetoothDevice d : mBTDeviceList) {

            if (d.getAddress().equalsIgnoreCase(b.getAddress())) {
                device = d;
                break;
            }
        }

        if (device != null) {
            mBaseActivity.setBtDevice(device);
            // Each tap replaces the shared service with a new one bound to this fragment's
            // handler, so every connection callback comes back here.
            BaseActivity.mBluetoothService = new BluetoothService(getActivity().getApplicationContext(), mHandlerBT);
            BaseActivity.mBluetoothService.connect(device);
        }

    }

    /**
     * Creates one dialog lazily and reuses it for every show and hide.
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomEmbeddedProgressDialogFragment();
        }
        Utility.updateEmbeddedProgressDialog(getActivity(), true, CLASSTAG, progressDialog);
    }

    private void stopProgressDialog() {
        // Does nothing if the dialog was never shown.
        if (progressDialog != null) {
            Utility.updateEmbeddedProgressDialog(getActivity(), false, CLASSTAG, progressDialog);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_scan:{
                Log.i(CLASSTAG,"onClick R.id.btn_start_scan");
                BaseActivity.mListLog.add(CLASSTAG +" onClick R.id.btn_start_scan");
                // If Bluetooth is off, the start button only asks to enable it and starts no scan;
                // the user presses it again after enabling.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBT, REQUEST_ENABLE_BT);
                    break;
                }
                scanDevice();
            }
            break;
            case R.id.btn_stop_scan:{
                Log.i(CLASSTAG,"onClick R.id.btn_stop_scan");
                BaseActivity.mListLog.add(CLASSTAG +" onClick R.id.btn_stop_scan");
                stopProgressDialog();
                stopScanning();
            }
            break;
        }
    }

    /**
     * Request code 0 sends the result to the discovery branch of onRequestPermissionsResult.
     */
    private void requestBleScanPermission() {
        ActivityCompat.requestPermissions(
                requireActivity(),
                new String[] { Manifest.permission.BLUETOOTH_SCAN },
                0
        );
    }

    /**
     * Request code 1 sends the result to the enable-Bluetooth branch of
     * onRequestPermissionsResult.
     */
    private void requestBleConnectPermission() {
        ActivityCompat.requestPermissions(
                requireActivity(),
                new String[] { Manifest.permission.BLUETOOTH_CONNECT },
                1
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission again rather than reading grantResults. Code 0 starts discovery
        // once scanning is allowed, and code 1 opens the enable prompt once connecting is allowed.
        switch (requestCode) {
            case 0:
                if (ActivityCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.BLUETOOTH_SCAN
                ) == PackageManager.PERMISSION_GRANTED) {
                    mBluetoothAdapter.startDiscovery();
                }
                break;
            case 1:
                if (ActivityCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED) {
                    Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBT, REQUEST_ENABLE_BT);
                }
                break;
        }
    }

}

/*
 * Shows the home screen for a Bluetooth-connected acceptor. When connected, it sends a status
 * request, waits, and decodes the reply into make, ISO code, revision, firmware and error text;
 * mHandlerBT has stored that reply in BaseActivity.mResponseMsg. The handler gets messages from
 * BaseActivity.mBluetoothService, keeps the latest reply, tracks connection state and starts a
 * reconnect once per disconnect while the home screen is visible. Layout helpers switch between
 * the no-device and connected views, and the other tabs are enabled only while connected. Clicking
 * the no-device area opens the device list; clicking the caution text opens a help page.
 */
package mp.com.acceptortools.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.common.primitives.Bytes;

import java.util.ArrayList;
import java.util.List;

import mp.com.acceptortools.R;
import mp.com.acceptortools.model.AcceptorModel;
import mp.com.acceptortools.model.PTalkCommand;
import mp.com.acceptortools.model.Packet;
import mp.com.acceptortools.service.BluetoothService;
import mp.com.acceptortools.ui.activity.BaseActivity;
import mp.com.acceptortools.utils.ByteTools;
import mp.com.acceptortools.utils.ChecksumAs;
import mp.com.acceptortools.utils.Constants;
import mp.com.acceptortools.utils.InfoAndErrorUtils;
import mp.com.acceptortools.utils.PDUtils;
import mp.com.acceptortools.utils.Utility;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used as the log prefix and as the fragment tag that onCreate looks up to publish this
     * instance in BaseActivity.mHomeFragment.
     */
    public static final String CLASSTAG = HomeFragment.class.getSimpleName();
    private static final int REQUEST_ENABLE_BT = 1;
    public static final int REQUEST_ACCEPTOR_DEVICE = 111;
    /**
     * Set when a disconnect message has been handled and cleared again on STATE_CONNECTED, so
     * repeated disconnect state messages start only one reconnect attempt.
     */
    public boolean isDCPopUp;
    private TextView mTvDeviceInfo;
    private TextView mTvErrorMsg;
    private LinearLayout mLLConnectedDeviceLogo;
    private LinearLayout mLLConnectedDeviceInfo;
    private RelativeLayout mRLayoutNoDevice;
    private RelativeLayout mRLayoutCaution;
    private TextView mTvCautionMsg;
    private TextView mTvErrorMsgTitle;
    private BluetoothDevice mBTDevice;
    private ImageView mIvConnectedDevice;
    private BaseActivity mBaseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = (BaseActivity) getActivity();
        // The tab widget is visible only while the activity holds a Bluetooth device.
        mBaseActivity.mRadioWidget.setVisible(mBaseActivity.getBtDevice() != null);
        mBaseActivity.mRadioWidget.mRGroup.setVisibility(View.VISIBLE);
        // The handler calls isVisible on BaseActivity.mHomeFragment, so it has to be set before
        // toast, scan, connect or disconnect messages reach the handler.
        BaseActivity.mHomeFragment = (HomeFragment) getFragmentManager().findFragmentByTag(CLASSTAG);
        // mHandlerBT is a field initializer and is already set here; the service is pointed at it
        // only when the activity reports that its handler changed.
        if (mBaseActivity != null && mHandlerBT != null && mBaseActivity.isHandlerChanged()) {
            BaseActivity.mBluetoothService.changeHandler(mHandlerBT);
            mBaseActivity.setHandlerChanged(true);
        }
        manageRadioButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mBaseActivity.mRadioWidget.mRGroup.setVisibility(View.VISIBLE);
        initView(view);
        // Any progress dialog left open is removed once this layout exists.
        PDUtils.removeSimpleProgressDialog();
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mRLayoutNoDevice = view.findViewById(R.id.rl_no_device_layout);
        mLLConnectedDeviceLogo = view.findViewById(R.id.ll_connected_device_logo_layout);
        mLLConnectedDeviceInfo = view.findViewById(R.id.ll_connected_device_info_layout);
        mRLayoutCaution = view.findViewById(R.id.rl_connected_device_caution_layout);
        mTvCautionMsg = view.findViewById(R.id.tv_caution_msg);
        mTvErrorMsg = view.findViewById(R.id.tv_home_error_msg);
        mTvErrorMsgTitle = view.findViewById(R.id.tv_home_error_msg_title);
        mTvDeviceInfo = view.findViewById(R.id.tv_device_name);
        mIvConnectedDevice = view.findViewById(R.id.iv_connected_device);
        // Views must be looked up first, because homeLayoutManage may start a read whose result
        // setDeviceInfo writes into them.
        homeLayoutManage();
        mRLayoutNoDevice.setOnClickListener(this);
    }

    private void homeLayoutManage() {
        if (!mBaseActivity.isConnected()) {
            mRLayoutNoDevice.setVisibility(View.VISIBLE);
            mLLConnectedDeviceLogo.setVisibility(View.GONE);
            mLLConnectedDeviceInfo.setVisibility(View.GONE);
            mTvErrorMsg.setVisibility(View.GONE);
            mRLayoutCaution.setVisibility(View.GONE);
        } else {
            mRLayoutNoDevice.setVisibility(View.GONE);
            mLLConnectedDeviceLogo.setVisibility(View.VISIBLE);
            mLLConnectedDeviceInfo.setVisibility(View.VISIBLE);
            // The answer reaches mHandlerBT on the main thread, so the reads wait on a thread of
            // their own and the screen is filled on the main thread once the answer is in.
            new Thread(() -> {
                // The V2 read is tried first. If setDeviceInfo then returns false (no stored
                // reply, or a reply that splits to no bytes), a second thread repeats the read
                // through readDeviceInfoV1. isAdded stops either attempt from touching views after
                // the fragment is detached.
                readDeviceInfoV2();
                mHandlerBT.post(() -> {
                    if (isAdded() && !setDeviceInfo()) {
                        new Thread(() -> {
                            readDeviceInfoV1();
                            mHandlerBT.post(() -> {
                                if (isAdded())
                                    setDeviceInfo();
                            });
                        }).start();
                    }
                });
            }).start();
        }
    }

    /**
     * Enables or disables the config, flash and favourites tabs together.
     */
    private void setFragmentsAccessible(boolean value) {
        mBaseActivity.rbConfig.setEnabled(value);
        mBaseActivity.rbFlash.setEnabled(value);
        mBaseActivity.rbFav.setEnabled(value);
    }

    @SuppressLint("SetTextI18n")
    private boolean setDeviceInfo() {

        if (BaseActivity.mResponseMsg == null) {
            Toast.makeText(getActivity(), "Device not connected!", Toast.LENGTH_LONG).show();
            Log.i(CLASSTAG, "setDeviceInfo BaseActivity.mResponseMsg == null" + " " + "Device not connected!");
            BaseActivity.mListLog.add(CLASSTAG + " setDeviceInfo BaseActivity.mResponseMsg == null" + " " + "Device not connected!");
            setFragmentsAccessible(false);
            return false;

        } else if (BaseActivity.mResponseMsg.contains("AC")) {
            Log.i(CLASSTAG, "setDeviceInfo BaseActivity.mResponseMsg.contains(AC)"
                    + " " + "Failed to read configuration : " + BaseActivity.mResponseMsg);
            BaseActivity.mListLog.add(CLASSTAG + " setDeviceInfo BaseActivity.mResponseMsg.contains(AC)"
                    + " " + "Failed to read configuration : " + BaseActivity.mResponseMsg);
            mBaseActivity.failReadWriteDialog();
            setFragmentsAccessible(true);
        }

        String currentResponse = BaseActivity.mResponseMsg;

        byte[] bytes = Utility.splitRawBluetoothMessage(currentResponse);
        if (bytes.length == 0) {
            Toast.makeText(getActivity(), "Unable to read device!", Toast.LENGTH_LONG).show();
            return false;
        }

        AcceptorModel acceptorModel = mBaseActivity.getAcceptorModel();

        // A fresh model is used when the activity has none; this method does not hand it back to
        // the activity.
        if (acceptorModel == null) {
            acceptorModel = new AcceptorModel();
        }

        // 0: ErrFlags
        // 1: Make ISO Rev
        // 2: TypeByte
        // 3: StatStr/LongStatStr
        boolean fieldsValid = true;
        List<Byte> revision = new ArrayList<>(4);
        List<Byte> isoCode = new ArrayList<>(3);
        int index = 0;
        // Fields are decoded only when the additive checksum verifies and the length is 49 or 15.
        // The length also sets V2 support and the start offset: 4 for 49 bytes, 2 for 15.
        if (ChecksumAs.verify8bitAdditive(bytes)) {
            if (bytes.length == 49) // All
            {
                acceptorModel.setIsV2Supported(true);
                index += 4;
            } else if (bytes.length == 15) // Simple
            {
                acceptorModel.setIsV2Supported(false);
                index += 2;
            } else {
                fieldsValid = false;
                Log.w(CLASSTAG, "Status response has invalid length");
            }
        } else {
            fieldsValid = false;
            Log.w(CLASSTAG, "Status response has bad checksum:");
        }

        byte errFlags0 = 0; // ErrFlags0:byte
        byte errFlags1 = 0; // ErrFlags1:byte
        byte errFlags2 = 0; // ErrFlags2:byte

        byte make = 0; // Make:byte
        byte typeByte = 0; // TypeByte:byte

        if (fieldsValid) {
            // Worked offsets for 49 bytes starting at 4: flags at 4 to 6, revision 7 to 10, ISO 11
            // to 13, make 14, type 15, status string 16 to 31. Starting at 2 for 15 bytes, the
            // same fields end at index 13.
            errFlags0 = bytes[index++];
            errFlags1 = bytes[index++];
            errFlags2 = bytes[index++];

            revision.addAll(Bytes.asList(bytes).subList(index, index += 4));
            isoCode.addAll(Bytes.asList(bytes).subList(index, index += 3));
            make = bytes[index++];
            // acceptor image for the make byte
            mIvConnectedDevice.setImageResource(InfoAndErrorUtils.getAcceptorImage(make));
            typeByte = bytes[index++];

            // Each byte is masked with 0xff before shifting so a negative byte cannot sign-extend
            // over the higher bytes; flags 0xFF, 0x80, 0x01 for bytes 0, 1, 2 combine to 0x0180FF.
            acceptorModel.setErrFlags((errFlags2 & 0xff) << 16 | (errFlags1 & 0xff) << 8 | (errFlags0 & 0xff));
            acceptorModel.setMake(ByteTools.getMakeName(make));
            // Both strings are built from raw bytes with the platform default charset.
            acceptorModel.setISOCode(new String(Bytes.toArray(isoCode)));
            acceptorModel.setRevision(new String(Bytes.toArray(revision)));
            acceptorModel.setTypeByte(typeByte);
            if (acceptorModel.isV2Supported()) {
                // Only the 49-byte form carries the 16-byte status string, which becomes the
                // firmware line below.
                byte[] statStrBytes = new byte[16];
                System.arraycopy(bytes, index, statStrBytes, 0, statStrBytes.length);
                acceptorModel.setStatstr(new String(statStrBytes));
            }
        } else {
            Log.w(CLASSTAG, "Status response has invalid length or bad checksum");
        }

        // The same reply is split again as text fields. The error panel is updated only when there
        // are exactly 16 fields, since errorAcceptor reads fields 2 to 4.
        List<String> fields = Utility.splitString(currentResponse);
        if (!fields.isEmpty() && (fields.size() == 16)) {
            String errMsg = errorAcceptor(fields);
            Log.i(CLASSTAG, "Error msg: " + errMsg);
            if ((errMsg != null) && (!errMsg.equals(""))) {
                // Text before the first ● becomes the title, and each later piece is put on its
                // own line in the error text.
                String[] msg = errMsg.split("●");
                mTvErrorMsgTitle.setVisibility(View.VISIBLE);
                mTvErrorMsg.setVisibility(View.VISIBLE);
                mRLayoutCaution.setVisibility(View.VISIBLE);
                mTvErrorMsgTitle.setText(msg[0]);
                mTvCautionMsg.setText(getString(R.string.err_msg_caution1) + "\n" + getString(R.string.err_msg_caution2));
                mTvCautionMsg.setOnClickListener(this);
                StringBuilder error = new StringBuilder();
                for (int i = 1; i <= (msg.length - 1); i++) {
                    error.append("\n" + msg[i]);
                }
                mTvErrorMsg.setText(error.toString());
            } else {
                mTvErrorMsgTitle.setVisibility(View.GONE);
                mTvErrorMsg.setVisibility(View.GONE);
                mRLayoutCaution.setVisibility(View.GONE);
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("Make: %s\n", acceptorModel.getMake()));
        sb.append(String.format("ISO: %s\n", acceptorModel.getISOCode()));
        sb.append(String.format("Revision: %s\n", acceptorModel.getRevision()));
        // V2 devices take the firmware from the status string when it is non-empty; V1 devices
        // send a separate request and parse the stored reply.
        if (acceptorModel.isV2Supported()) {
            if (acceptorModel.getStatstr().length() > 0) {
                sb.append(String.format("Firmware: %s", acceptorModel.getStatstr()));
            }
        } else {
            requestFirmware();
            // The reply is read again after requestFirmware. The first two and last two fields are
            // dropped and each remaining field is parsed as hex, so middle fields "41" and "42"
            // give the text "AB". More than four fields are required so at least one remains.
            List<String> strings = Utility.splitString(BaseActivity.mResponseMsg);
            if (strings.size() > 4) {
                strings.remove(0);// Command
                strings.remove(0);// STX
                strings.remove((strings.size() - 1));// ETX
                strings.remove((strings.size() - 1));// LRC
                byte[] bytesFW = new byte[strings.size()];
                int i = 0;
                for (String stringField : strings) {
                    bytesFW[i] = (byte) (Integer.parseInt(stringField, 16) & 0xff);
                    i++;
                }
                String tempSW = new String(bytesFW);
                tempSW = tempSW.trim();
                if (tempSW.length() > 0) {
                    sb.append(String.format("Firmware: %s\n", tempSW));
                }
                Log.i(CLASSTAG, "Current Firmware : " + tempSW);
            }
        }
        String deviceInfo = sb.toString();
        mTvDeviceInfo.setText(deviceInfo);
        // The activity's connected-device label joins make, ISO code and revision with spaces.
        mBaseActivity.setConnectedDevice(acceptorModel.getMake() + " " + acceptorModel.getISOCode() + " " + acceptorModel.getRevision());
        BaseActivity.mListLog.add(CLASSTAG + " setDeviceInfo Current Firmware : " + deviceInfo);
        return true;
    }

    /**
     * Builds the error text from three hex status fields, in this order: critical from field 4,
     * general from field 3, optical from field 2. Each group's title is added once, before its
     * first set bit. When no bit is set, the result is an empty string, which hides the error
     * panel.
     */
    private String errorAcceptor(List<String> status) {
        StringBuilder error = new StringBuilder();
        String msg;

        String binary = Utility.hexToBinary(status.get(4));// Critical Errors
        char[] bitsC = binary.toCharArray();
        int bit = 0, titled = 0;
        // The scan starts at the last character of the binary string and counts it as bit 0. For
        // "101" this looks up bits 0 and 2.
        for (int i = binary.length() - 1; i >= 0; i--) {
            if (bitsC[i] == '1') {
                if (titled == 0) {
                    error.append("Critical Error");
                    titled++;
                }
                error.append(InfoAndErrorUtils.getCError(bit));
            }
            bit++;
        }

        binary = Utility.hexToBinary(status.get(3));// General Error
        char[] bitsB = binary.toCharArray();
        bit = 0;
        titled = 0;
        for (int i = binary.length() - 1; i >= 0; i--) {
            if (bitsB[i] == '1') {
                if (titled == 0) {
                    error.append("General Error Status");
                    titled++;
                }
                msg = InfoAndErrorUtils.getBError(bit);
                Log.i(CLASSTAG, "err: " + msg);
                error.append(msg);
            }
            bit++;
        }

        binary = Utility.hexToBinary(status.get(2));// Optical sensor errors
        char[] bitsA = binary.toCharArray();
        bit = 0;
        titled = 0;
        for (int i = binary.length() - 1; i >= 0; i--) {
            if (bitsA[i] == '1') {
                if (titled == 0) {
                    error.append("Optical Sensor Error");
                    titled++;
                }
                error.append(InfoAndErrorUtils.getAError(bit));
            }
            bit++;
        }

        String errStr = error.toString();
        Log.i(CLASSTAG, "errorAcceptor: final error string--->>" + errStr);
        BaseActivity.mListLog.add(CLASSTAG + " errorAcceptor: final error string--->>" + errStr);
        return errStr;
    }

    /***
     * Shows the no-device layout or the connected-device layout depending on the connection state
     */
    public void manageDisconnectLayout() {
        // Unlike homeLayoutManage, this only switches layouts; it starts no status read and leaves
        // the error title untouched.
        if (!mBaseActivity.isConnected()) {
            mRLayoutNoDevice.setVisibility(View.VISIBLE);
            mLLConnectedDeviceLogo.setVisibility(View.GONE);
            mLLConnectedDeviceInfo.setVisibility(View.GONE);
            mTvErrorMsg.setVisibility(View.GONE);
            mRLayoutCaution.setVisibility(View.GONE);
        } else {
            mRLayoutNoDevice.setVisibility(View.GONE);
            mLLConnectedDeviceLogo.setVisibility(View.VISIBLE);
            mLLConnectedDeviceInfo.setVisibility(View.VISIBLE);
        }
    }

    //Manage Radio button
    public void manageRadioButton() {
        // When disconnected, the home tab is checked and the other three tabs are disabled.
        // mBTDevice is refreshed only while connected.
        if (mBaseActivity.isConnected()) {
            mBTDevice = mBaseActivity.getBtDevice();
            mBaseActivity.rbConfig.setEnabled(true);
            mBaseActivity.rbFlash.setEnabled(true);
            mBaseActivity.rbFav.setEnabled(true);
        } else {
            mBaseActivity.rbHome.setChecked(true);
            mBaseActivity.rbConfig.setEnabled(false);
            mBaseActivity.rbFlash.setEnabled(false);
            mBaseActivity.rbFav.setEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity.customActionBar(getString(R.string.home));
    }


    /**
     * Created with the no-argument Handler constructor, so messages and the posts from
     * homeLayoutManage run on the looper of the thread that builds the fragment.
     */
    public final Handler mHandlerBT = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i(CLASSTAG, "Handler handleMessage " + msg.toString());
            BaseActivity.mListLog.add(CLASSTAG + " Handler handleMessage " + msg.toString());
            switch (msg.what) {
                case Constants.MESSAGE_STATE_CHANGE: {
                    switch (msg.arg1) {
                        // On connect, the device info is redrawn only if a reply is already
                        // stored.
                        case BluetoothService.STATE_CONNECTED: {

                            if (mBaseActivity != null) {
                                mBaseActivity.setConnected(true);
                                isDCPopUp = false;
                            }
                            if (BaseActivity.mResponseMsg != null)
                                setDeviceInfo();

                        }
                        break;

                        case BluetoothService.STATE_NONE:
                        // STATE_NONE and the state value 1 share this disconnect path.
                        case 1: {

                            // Both branches mark the activity disconnected; the reconnect with the
                            // current device runs only while the home fragment is visible.
                            // getActivity is used when mBaseActivity is null.
                            if (!isDCPopUp) {
                                isDCPopUp = true;
                                if(mBaseActivity == null) {
                                    BaseActivity baseActivity = (BaseActivity) getActivity();
                                    baseActivity.setConnected(false);
                                    if (BaseActivity.mHomeFragment.isVisible()) {
                                        baseActivity.reconnect(mHandlerBT, baseActivity.getBtDevice());
                                    }
                                } else {
                                    mBaseActivity.setConnected(false);
                                    if (BaseActivity.mHomeFragment.isVisible()) {
                                        mBaseActivity.reconnect(mHandlerBT, mBaseActivity.getBtDevice());
                                    }
                                }
                            }
                            // Every disconnect message writes the whole accumulated log list to
                            // Logcat; the list is not cleared here.
                            if(BaseActivity.mListLog != null && !BaseActivity.mListLog.isEmpty()){
                                for(int i=0; i< BaseActivity.mListLog.size(); i++){
                                    Log.i(CLASSTAG, BaseActivity.mListLog.get(i));
                                }
                            }

                        }
                        break;
                    }
                }
                break;

                case Constants.MESSAGE_READ: {

                    // Each read replaces the stored reply, so setDeviceInfo and the firmware parse
                    // see only the latest message.
                    BaseActivity.mResponseMsg = msg.getData().getString("messageData");
                }
                break;

                // Toasts and the scan and connect permission requests are acted on only while the
                // home fragment is visible.
                case Constants.MESSAGE_TOAST: {
                    if (BaseActivity.mHomeFragment.isVisible()) {
                        Toast.makeText(getActivity(), msg.getData().getString(Constants.TOAST), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case Constants.BLE_SCAN:
                    if (BaseActivity.mHomeFragment.isVisible()) {
                        requestBleScanPermission();
                    }
                    break;
                case Constants.BLE_CONNECT:
                    if (BaseActivity.mHomeFragment.isVisible()) {
                        requestBleConnectPermission();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // The no-device area opens the device list fragment, and the caution text opens
        // Constants.HELP_URL in a viewer app.
        switch (view.getId()) {
            case R.id.rl_no_device_layout:
                DeviceListFragment deviceListFragment = new DeviceListFragment();
                mBaseActivity.loadFragment(true, deviceListFragment, DeviceListFragment.CLASSTAG);
                break;

            case R.id.tv_caution_msg:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Constants.HELP_URL));
                startActivity(intent);
                break;
        }
    }

    private void readDeviceInfoV1() {
        //
        // Read the device make, model, and revision for V1 only
        //

        byte[] cmd = new Packet(PTalkCommand.Code.REQUEST_STATUS).Package().getBytes();
        // Sends the status request and blocks this thread for one second, so the reply can reach
        // the handler and be stored before setDeviceInfo reads it. An interrupt ends the wait
        // early and restores the interrupt flag.
        BaseActivity.mBluetoothService.write(cmd);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void readDeviceInfoV2() {
        //
        // Read the device make, model, and revision for V2 or greater
        //

        byte[] cmd = new Packet(PTalkCommand.Code.REQUEST_STATUS).Package().getBytes();
        // Sends the same status request as readDeviceInfoV1 and waits one second the same way
        // before the caller decodes the stored reply.
        BaseActivity.mBluetoothService.write(cmd);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void requestFirmware() {
        //
        // Request the firmware version for V1 only
        //
        byte[] cmd = {
        };
        // Writes the array above and waits one second; it is called from setDeviceInfo, so the
        // wait happens on whichever thread runs that method.
        BaseActivity.mBluetoothService.write(cmd);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void requestBleScanPermission(){
        // Request code 0 is for the scan permission and 1 for the connect permission; the results
        // reach onRequestPermissionsResult, which only passes them to the base class.
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_SCAN}, 0);
    }

    private void requestBleConnectPermission(){
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

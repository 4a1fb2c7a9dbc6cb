/*
 * Lets the user view and change a device configuration over Bluetooth. A spinner picks an
 * interface code, checkbox pairs pick pulse speed, bezel lighting, security and bill direction,
 * twelve checkboxes pick enabled bills, and an edit field holds the pulse count. Each choice is
 * stored in mCmdModel as a hex field, and createCmd joins these fields behind
 * CommandUtils.CMD_PREFIX with a checksum to form mFinalCmd. readExecute and writeExecute send a
 * request packet on a background thread and wait two seconds. Back on the main thread they read
 * BaseActivity.mResponseMsg, which mHandlerBT fills when the Bluetooth service delivers data. A
 * 20-character reply is split into fields that set the widgets; a reply starting with AC opens a
 * failure dialog, and one containing AD lists the DIP switches that are on.
 */
package mp.com.acceptortools.ui.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mp.com.acceptortools.R;
import mp.com.acceptortools.adapter.SpinnerAdapter;
import mp.com.acceptortools.model.CommandModel;
import mp.com.acceptortools.model.PTalkCommand;
import mp.com.acceptortools.model.Packet;
import mp.com.acceptortools.model.SpinnerModel;
import mp.com.acceptortools.service.BluetoothService;
import mp.com.acceptortools.ui.activity.BaseActivity;
import mp.com.acceptortools.utils.CommandUtils;
import mp.com.acceptortools.utils.Constants;
import mp.com.acceptortools.utils.CustomEmbeddedProgressDialogFragment;
import mp.com.acceptortools.utils.InputFilterMinMax;
import mp.com.acceptortools.utils.PDUtils;
import mp.com.acceptortools.utils.Utility;

/**
 * Acts as its own listener for spinner, click and text events, so one onClick switch handles both
 * the buttons and the checkboxes.
 */
public class ConfigurationFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, TextWatcher {

    /**
     * Set to true only when a read reply is handled as a DIP switch report.
     */
    private boolean isDipsOn;
    /**
     * True when an interface that needs a pulse count was chosen while the count field was empty;
     * the send button then refuses to build a command.
     */
    private boolean isPpdEmpty;
    private boolean isPPDVisible;
    /**
     * Last command built by createCmd, as a hex string; sending requires exactly 20 characters,
     * and setUIAfterWrite turns it into bytes.
     */
    private String mFinalCmd;
    private String mSelectedCmd;
    /**
     * Prevents repeated reconnect attempts: it is set when a disconnect is handled and cleared on
     * the next connected state.
     */
    public boolean isDCPopUp;
    /**
     * Binary form of the pulse count returned by CommandUtils.getPPDCount; getPulseSpeed
     * overwrites its first character with the speed bit.
     */
    private String mBinary;
    private Context mContext;
    private SpinnerModel[] mCommands;
    private LinearLayout mLlPulseSpeed;
    private Spinner mSpinner;
    /**
     * Current spinner position; onTextChanged rebuilds the pulse count only for positions 0 to 3.
     */
    private int mSelectedPos;
    private CheckBox mCbBill3;
    private CheckBox mCbBill4;
    private CheckBox mCbBill5;
    private CheckBox mCbBill6;
    private CheckBox mCbBill7;
    private CheckBox mCbBill8;
    private CheckBox mCbBill9;
    private CheckBox mCbBill1;
    private CheckBox mCbBill2;
    private CheckBox mCbBill10;
    private CheckBox mCbBill11;
    private CheckBox mCbBill12;
    private CheckBox mCbSecurityHigh;
    private CheckBox mCbSecurityNormal;
    private CheckBox mCbPulseSpeedSlow;
    private CheckBox mCbPulseSpeedFast;
    private CheckBox mCbBillDirOne;
    private CheckBox mCbBillDirFour;
    private CheckBox mCbBezelSolidEnbl;
    private CheckBox mCbBezelFlashEnbl;
    /**
     * Holds the command's hex fields between events; each value persists until it is overwritten,
     * so a field that is not reset keeps its earlier value.
     */
    private CommandModel mCmdModel;
    private SpinnerAdapter mSpinnerAdapter;
    public static final String CLASSTAG = "ConfigurationFragment";
    private EditText mEtPPD;
    private TextView mTvPPD;
    private BaseActivity mBaseActivity;
    private BluetoothDevice mBTDevice;
    /**
     * Instance found by CLASSTAG in onCreate; mHandlerBT uses it to act only while this screen is
     * visible.
     */
    private ConfigurationFragment mCurrentFragment;

    private CustomEmbeddedProgressDialogFragment progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of the spinner entries must match the positions handled in onItemSelected and
        // updateInterfaceUI.
        mCommands = Utility.getCommandsList(getActivity().getApplicationContext());
        mCmdModel = new CommandModel();
        mContext = getActivity().getApplicationContext();
        mBaseActivity = (BaseActivity) getActivity();
        if (mBaseActivity.getBtDevice() != null) {
            mBTDevice = mBaseActivity.getBtDevice();
        }
        // Routes Bluetooth service messages to this fragment's handler, so MESSAGE_READ replies
        // land in mResponseMsg for the read and write flows.
        if (mHandlerBT != null) {
            BaseActivity.mBluetoothService.changeHandler(mHandlerBT);
        }
        // Found by tag, so the fragment must be added under CLASSTAG; mHandlerBT calls isVisible
        // on this reference.
        mCurrentFragment = (ConfigurationFragment) getFragmentManager()
                .findFragmentByTag(CLASSTAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_config, container, false);
        initView(rootView);
        // Reads the device configuration every time the view is created, so the widgets show the
        // stored settings.
        readExecute();
        PDUtils.removeSimpleProgressDialog();
        return rootView;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        mSpinner = rootView.findViewById(R.id.spinner_config_interface);
        Button btnSend = rootView.findViewById(R.id.btn_config_send);
        Button btnRead = rootView.findViewById(R.id.btn_config_read);
        mEtPPD = rootView.findViewById(R.id.et_config_pulse_per_dollar);
        // Limits the count to 1 through 127, which fits the seven low bits that updatePpdUI reads
        // back next to the speed bit.
        mEtPPD.setFilters(new InputFilter[]{new InputFilterMinMax("1", "127", getActivity().getApplicationContext())});
        mTvPPD = rootView.findViewById(R.id.tv_config_pulse_per_dollar);
        mTvPPD.setTextColor(getResources().getColor(R.color.black));
        // Typing in the count field rebuilds the pulse count through onTextChanged.
        mEtPPD.addTextChangedListener(this);
        btnSend.setOnClickListener(this);
        btnRead.setOnClickListener(this);

        // The adapter is built only the first time and reused when the view is recreated.
        if (mSpinnerAdapter != null) {
            mSpinner.setAdapter(mSpinnerAdapter);
        } else {
            mSpinnerAdapter = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, mCommands);
            mSpinner.setAdapter(mSpinnerAdapter);
        }

        mLlPulseSpeed = rootView.findViewById(R.id.ll_config_pulse_speed_layout);

        mSpinner.setOnItemSelectedListener(this);
        // Each helper below finds one checkbox group and makes this fragment its click listener.
        enabledBills(rootView);
        pulseSpeed(rootView);
        bezelLighting(rootView);
        acceptorSecurity(rootView);
        billDirectionAccepted(rootView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaseActivity.customActionBar(getString(R.string.configuration));
    }

    /**
     * Maps the spinner position to an interface code in mCmdModel. Positions 0 to 3 need a pulse
     * count; positions 4 to 8 do not and fix the count at 00. Positions 0 and 7 share code 00, and
     * on read they are told apart by the pulse count (see updateInterfaceUI).
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {

            case 0:
                mSelectedPos = position;
                mLlPulseSpeed.setVisibility(View.VISIBLE);
                isPPDVisible = true;
                // With a count present, getPulseSpeed rebuilds the count byte from mBinary. With
                // none, isPpdEmpty blocks sending and the label turns red.
                if (!Utility.isEmptyEditText(mEtPPD)) {
                    mTvPPD.setTextColor(getResources().getColor(R.color.black));
                    mCmdModel.setInterface("00");
                    getPulseSpeed();
                    mSelectedCmd = mCmdModel.getInterface();
                } else {
                    mSelectedCmd = null;
                    isPpdEmpty = true;
                    mTvPPD.setTextColor(getResources().getColor(R.color.red));
                    Toast.makeText(getActivity(), getString(R.string.ppd_msg), Toast.LENGTH_LONG).show();
                }

                break;

            case 1:
                mSelectedPos = position;
                mLlPulseSpeed.setVisibility(View.VISIBLE);
                isPPDVisible = true;
                if (!Utility.isEmptyEditText(mEtPPD)) {
                    mTvPPD.setTextColor(getResources().getColor(R.color.black));
                    mCmdModel.setInterface("04");
                    getPulseSpeed();
                    mSelectedCmd = mCmdModel.getInterface();
                } else {
                    mSelectedCmd = null;
                    isPpdEmpty = true;
                    mTvPPD.setTextColor(getResources().getColor(R.color.red));
                    Toast.makeText(getActivity(), getString(R.string.ppd_msg), Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                mSelectedPos = position;
                mLlPulseSpeed.setVisibility(View.VISIBLE);
                isPPDVisible = true;
                if (!Utility.isEmptyEditText(mEtPPD)) {
                    mTvPPD.setTextColor(getResources().getColor(R.color.black));
                    mCmdModel.setInterface("02");
                    getPulseSpeed();
                    mSelectedCmd = mCmdModel.getInterface();
                } else {
                    mSelectedCmd = null;
                    isPpdEmpty = true;
                    mTvPPD.setTextColor(getResources().getColor(R.color.red));
                    Toast.makeText(getActivity(), getString(R.string.ppd_msg), Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                mSelectedPos = position;
                mLlPulseSpeed.setVisibility(View.VISIBLE);
                isPPDVisible = true;
                if (!Utility.isEmptyEditText(mEtPPD)) {
                    mTvPPD.setTextColor(getResources().getColor(R.color.black));
                    mCmdModel.setInterface("01");
                    getPulseSpeed();
                    mSelectedCmd = mCmdModel.getInterface();
                } else {
                    mSelectedCmd = null;
                    isPpdEmpty = true;
                    mTvPPD.setTextColor(getResources().getColor(R.color.red));
                    Toast.makeText(getActivity(), getString(R.string.ppd_msg), Toast.LENGTH_LONG).show();
                }
                break;

            case 4:
                mSelectedPos = position;
                // From this position on, interfaces carry no pulse count, so the empty-count block
                // is lifted and the count byte is fixed at 00.
                isPpdEmpty = false;
                mLlPulseSpeed.setVisibility(View.GONE);
                isPPDVisible = false;
                mTvPPD.setTextColor(getResources().getColor(R.color.black));
                mCmdModel.setInterface("08");
                mCmdModel.setPPDCount("00");
                mSelectedCmd = mCmdModel.getInterface();
                break;

            case 5:
                mSelectedPos = position;
                isPpdEmpty = false;
                mLlPulseSpeed.setVisibility(View.GONE);
                isPPDVisible = false;
                mTvPPD.setTextColor(getResources().getColor(R.color.black));
                mCmdModel.setInterface("40");
                mCmdModel.setPPDCount("00");
                mSelectedCmd = mCmdModel.getInterface();
                break;

            case 6:
                mSelectedPos = position;
                isPpdEmpty = false;
                mLlPulseSpeed.setVisibility(View.GONE);
                isPPDVisible = false;
                mTvPPD.setTextColor(getResources().getColor(R.color.black));
                mCmdModel.setInterface("10");
                mCmdModel.setPPDCount("00");
                mSelectedCmd = mCmdModel.getInterface();
                break;
            case 7:
                mSelectedPos = position;
                isPpdEmpty = false;
                mLlPulseSpeed.setVisibility(View.GONE);
                isPPDVisible = false;
                mTvPPD.setTextColor(getResources().getColor(R.color.black));
                // Shares code 00 with position 0; the 00 count is what distinguishes it when a
                // configuration is read back.
                mCmdModel.setInterface("00");
                mCmdModel.setPPDCount("00");
                mSelectedCmd = mCmdModel.getInterface();
                break;

            case 8:
                mSelectedPos = position;
                isPpdEmpty = false;
                mLlPulseSpeed.setVisibility(View.GONE);
                isPPDVisible = false;
                mTvPPD.setTextColor(getResources().getColor(R.color.black));
                mCmdModel.setInterface("20");
                mCmdModel.setPPDCount("00");
                mSelectedCmd = mCmdModel.getInterface();
                break;
        }
    }

    /**
     * Finds the twelve bill checkboxes. They share the click listener, but onClick has no case for
     * them, so they toggle freely and are read only by getEnabledBills.
     */
    private void enabledBills(View parent) {
        mCbBill1 = parent.findViewById(R.id.cb_config_enabled_bill_1);
        mCbBill2 = parent.findViewById(R.id.cb_config_enabled_bill_2);
        mCbBill3 = parent.findViewById(R.id.cb_config_enabled_bill_3);
        mCbBill4 = parent.findViewById(R.id.cb_config_enabled_bill_4);
        mCbBill5 = parent.findViewById(R.id.cb_config_enabled_bill_5);
        mCbBill6 = parent.findViewById(R.id.cb_config_enabled_bill_6);
        mCbBill7 = parent.findViewById(R.id.cb_config_enabled_bill_7);
        mCbBill8 = parent.findViewById(R.id.cb_config_enabled_bill_8);
        mCbBill9 = parent.findViewById(R.id.cb_config_enabled_bill_9);
        mCbBill10 = parent.findViewById(R.id.cb_config_enabled_bill_10);
        mCbBill11 = parent.findViewById(R.id.cb_config_enabled_bill_11);
        mCbBill12 = parent.findViewById(R.id.cb_config_enabled_bill_12);

        mCbBill1.setOnClickListener(this);
        mCbBill2.setOnClickListener(this);
        mCbBill3.setOnClickListener(this);
        mCbBill4.setOnClickListener(this);
        mCbBill5.setOnClickListener(this);
        mCbBill6.setOnClickListener(this);
        mCbBill7.setOnClickListener(this);
        mCbBill8.setOnClickListener(this);
        mCbBill9.setOnClickListener(this);
        mCbBill10.setOnClickListener(this);
        mCbBill11.setOnClickListener(this);
        mCbBill12.setOnClickListener(this);
    }

    /**
     * Finds the fast and slow checkboxes, which onClick keeps mutually exclusive.
     */
    private void pulseSpeed(View parent) {
        mCbPulseSpeedFast = parent.findViewById(R.id.cb_config_pulse_speed_fast);
        mCbPulseSpeedSlow = parent.findViewById(R.id.cb_config_pulse_speed_slow);
        mCbPulseSpeedFast.setOnClickListener(this);
        mCbPulseSpeedSlow.setOnClickListener(this);
    }

    /**
     * Finds the flashing and solid bezel checkboxes; onClick keeps them mutually exclusive.
     */
    private void bezelLighting(View parent) {
        mCbBezelFlashEnbl = parent.findViewById(R.id.cb_config_bezel_flashing_enable);
        mCbBezelSolidEnbl = parent.findViewById(R.id.cb_config_bezel_solid_on_enabled);
        mCbBezelFlashEnbl.setOnClickListener(this);
        mCbBezelSolidEnbl.setOnClickListener(this);
    }

    /**
     * Finds the normal and high security checkboxes; onClick keeps them mutually exclusive.
     */
    private void acceptorSecurity(View parent) {
        mCbSecurityNormal = parent.findViewById(R.id.cb_config_acceptor_normal_security);
        mCbSecurityHigh = parent.findViewById(R.id.cb_config_acceptor_high_security);
        mCbSecurityNormal.setOnClickListener(this);
        mCbSecurityHigh.setOnClickListener(this);
    }

    /**
     * Finds the one-direction and four-direction checkboxes; onClick keeps them mutually
     * exclusive.
     */
    private void billDirectionAccepted(View parent) {
        mCbBillDirFour = parent.findViewById(R.id.cb_config_all_four_directions);
        mCbBillDirOne = parent.findViewById(R.id.cb_config_one_direction);
        mCbBillDirFour.setOnClickListener(this);
        mCbBillDirOne.setOnClickListener(this);
    }

    /**
     * Packs the twelve bill checkboxes into a 12-bit binary string, with bill 12 at the left and
     * bill 1 at the right, converts it to hex and left-pads it to four digits. For example, with
     * only bills 1 and 2 checked the binary is 000000000011, and a hex result of 3 is returned as
     * 0003.
     */
    private String getEnabledBills() {

        String bill1 = mCbBill1.isChecked() ? "1" : "0";
        String bill2 = mCbBill2.isChecked() ? "1" : "0";
        String bill3 = mCbBill3.isChecked() ? "1" : "0";
        String bill4 = mCbBill4.isChecked() ? "1" : "0";
        String bill5 = mCbBill5.isChecked() ? "1" : "0";
        String bill6 = mCbBill6.isChecked() ? "1" : "0";
        String bill7 = mCbBill7.isChecked() ? "1" : "0";
        String bill8 = mCbBill8.isChecked() ? "1" : "0";
        String bill9 = mCbBill9.isChecked() ? "1" : "0";
        String bill10 = mCbBill10.isChecked() ? "1" : "0";
        String bill11 = mCbBill11.isChecked() ? "1" : "0";
        String bill12 = mCbBill12.isChecked() ? "1" : "0";

        String binary = bill12 + bill11 + bill10 + bill9 + bill8 + bill7 + bill6 + bill5 + bill4 + bill3 + bill2 + bill1;
        String hex = CommandUtils.binaryToHex(binary);

        String appendedHex = null;

        // Padding covers hex results of one to three digits; any other length, or a null hex,
        // leaves the result null, and createCmd then builds no command.
        if (hex != null) {
            if (hex.trim().length() == 3) {
                appendedHex = "0" + hex;
                return appendedHex;
            } else if (hex.length() == 2) {
                appendedHex = "00" + hex;
                return appendedHex;
            } else if (hex.length() == 1) {
                appendedHex = "000" + hex;
                return appendedHex;
            }
        }
        return appendedHex;
    }

    /**
     * Combines security and direction into one code: normal with four directions gives 00, high
     * with four gives 01, normal with one gives 02, and high with one gives 03. If no pair
     * matches, the earlier value in mCmdModel is returned, which may be null.
     */
    private String getBillDirSecurity() {
        if (mCbSecurityNormal.isChecked() && mCbBillDirFour.isChecked()) {
            mCmdModel.setSecurityBillDir("00");
        } else if (mCbBillDirFour.isChecked() && mCbSecurityHigh.isChecked()) {
            mCmdModel.setSecurityBillDir("01");
        } else if (mCbSecurityHigh.isChecked() && mCbBillDirOne.isChecked()) {
            mCmdModel.setSecurityBillDir("03");
        } else if (mCbSecurityNormal.isChecked() && mCbBillDirOne.isChecked()) {
            mCmdModel.setSecurityBillDir("02");
        }

        return mCmdModel.getSecurityBillDir();
    }

    /**
     * Flashing gives 00 and solid gives 01. Flashing wins if both boxes are checked, and with
     * neither checked the earlier model value is kept.
     */
    private String getBezelLighting() {
        if (mCbBezelFlashEnbl.isChecked()) {
            mCmdModel.setBezelLighting("00");
        } else if (mCbBezelSolidEnbl.isChecked()) {
            mCmdModel.setBezelLighting("01");
        }
        return mCmdModel.getBezelLighting();
    }

    /**
     * Rebuilds the pulse count byte from mBinary: the first bit becomes 1 for fast or 0 for slow,
     * and the remaining bits are the count. The result is converted to hex and padded to two
     * digits. If mBinary is 00001010 and fast is checked, the string becomes 10001010, which
     * converts to 8A. Nothing changes while mBinary is null or neither speed box is checked.
     */
    private void getPulseSpeed() {
        String result = null;
        if (mBinary != null) {
            StringBuilder sb = new StringBuilder(mBinary);
            if (mCbPulseSpeedFast.isChecked()) {
                sb.setCharAt(0, '1');
                result = sb.toString();
            }
            // Slow is checked second, so slow wins if both boxes were checked.
            if (mCbPulseSpeedSlow.isChecked()) {
                sb.setCharAt(0, '0');
                result = sb.toString();
            }
        }
        if (result != null) {
            String hex = CommandUtils.binaryToHex(result);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            mCmdModel.setPPDCount(hex);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_config_send:
                // An empty count forces mFinalCmd to null, so a command from an earlier build
                // cannot be sent.
                if (!isPpdEmpty) {
                    createCmd();
                } else {
                    mFinalCmd = null;
                }
                // Only a 20-character command is written; any other result shows the count message
                // instead.
                if (mFinalCmd == null || mFinalCmd.length() != 20) {
                    Toast.makeText(getActivity(), getString(R.string.ppd_msg), Toast.LENGTH_LONG).show();
                } else {
                    writeExecute();
                }
                break;

            case R.id.btn_config_read:
               readExecute();
                break;

            // Each checkbox pair behaves like a radio button pair: clicking either box unchecks
            // its partner and leaves the clicked box checked, even when the click would have
            // unchecked it.
            case R.id.cb_config_one_direction:

                if (mCbBillDirFour.isChecked()) {
                    mCbBillDirFour.setChecked(false);
                }
                mCbBillDirOne.setChecked(true);
                break;

            case R.id.cb_config_all_four_directions:
                if (mCbBillDirOne.isChecked()) {
                    mCbBillDirOne.setChecked(false);
                }
                mCbBillDirFour.setChecked(true);
                break;

            case R.id.cb_config_pulse_speed_fast:
                if (mCbPulseSpeedSlow.isChecked()) {
                    mCbPulseSpeedSlow.setChecked(false);
                }
                mCbPulseSpeedFast.setChecked(true);

                // The count byte is rebuilt only when a count has been entered, since
                // getPulseSpeed depends on mBinary from the typed value.
                if (!Utility.isEmptyEditText(mEtPPD)) {
                    getPulseSpeed();
                }

                break;
            case R.id.cb_config_pulse_speed_slow:
                if (mCbPulseSpeedFast.isChecked()) {
                    mCbPulseSpeedFast.setChecked(false);
                }
                mCbPulseSpeedSlow.setChecked(true);
                if (!Utility.isEmptyEditText(mEtPPD)) {
                    getPulseSpeed();
                }

                break;
            case R.id.cb_config_bezel_flashing_enable:
                if (mCbBezelSolidEnbl.isChecked()) {
                    mCbBezelSolidEnbl.setChecked(false);
                }
                mCbBezelFlashEnbl.setChecked(true);
                break;

            case R.id.cb_config_bezel_solid_on_enabled:
                if (mCbBezelFlashEnbl.isChecked()) {
                    mCbBezelFlashEnbl.setChecked(false);
                }
                mCbBezelSolidEnbl.setChecked(true);
                break;

            case R.id.cb_config_acceptor_normal_security:
                if (mCbSecurityHigh.isChecked()) {
                    mCbSecurityHigh.setChecked(false);
                }
                mCbSecurityNormal.setChecked(true);
                break;
            case R.id.cb_config_acceptor_high_security:
                if (mCbSecurityNormal.isChecked()) {
                    mCbSecurityNormal.setChecked(false);
                }
                mCbSecurityHigh.setChecked(true);
                break;
        }
    }

    //Write device..
    private void writeDevice() {
        // Sends the same configuration read request as readDevice and waits two seconds so the
        // reply can arrive through mHandlerBT; setUIAfterWrite then sends mFinalCmd only if a
        // 20-character reply was stored.
        byte[] hexCommand = new Packet(PTalkCommand.Code.REQUEST_CONFIG_READ).Package().getBytes();
        BaseActivity.mBluetoothService.write(hexCommand);
        try {
            // Runs on the executor thread, so the wait does not block the main thread; an
            // interrupt restores the interrupt flag and ends the wait early.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    //Read device...
    private void readDevice() {
        // Sends the configuration read request; the two-second wait gives mHandlerBT time to store
        // the reply in BaseActivity.mResponseMsg before setUIAfterRead runs.
        byte[] hexCommand = new Packet(PTalkCommand.Code.REQUEST_CONFIG_READ).Package().getBytes();
        BaseActivity.mBluetoothService.write(hexCommand);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    //Shows the DIP switches that are on in a dialog...
    private void dipsOnResponse(String msg) {
        // Stays null and is passed to the dialog as null when the first part is not AD.
        String dipsOn = null;
        List<String> dipsPart = Utility.splitString(msg);
        // The part after AD is converted to binary, and each character position, counted from the
        // left, names one switch.
        if (dipsPart.get(0).equalsIgnoreCase("AD")) {
            String binary = Utility.hexBin(dipsPart.get(1));
            char[] chars = binary.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int dips = 0; dips <= chars.length - 1; dips++) {
                sb.append(getOnDipsSwitches(dips, (chars[dips])));
            }
            // The last two characters are the trailing comma and space. If no switch is on, the
            // builder stays empty and an empty string is shown. For binary 10100000 the result is
            // One, Three.
            if (sb.length() > 0) {
                dipsOn = sb.substring(0, sb.length() - 2);
            } else {
                dipsOn = "";
            }
        }
        mBaseActivity.dipsOnDialogMsg(dipsOn);
    }

    //According to data add to string to display on Dialogbox...
    private String getOnDipsSwitches(int index, char data) {
        // Indexes 0 to 7 map to One through Eight; an index past 7, or any character other than 1,
        // adds nothing.
        StringBuilder name = new StringBuilder();
        switch (index) {
            case 0:
                if (data == '1') {
                    name.append("One");
                    name.append(", ");
                }
                break;
            case 1:
                if (data == '1') {
                    name.append("Two");
                    name.append(", ");
                }
                break;
            case 2:
                if (data == '1') {
                    name.append("Three");
                    name.append(", ");
                }
                break;
            case 3:
                if (data == '1') {
                    name.append("Four");
                    name.append(", ");
                }
                break;
            case 4:
                if (data == '1') {
                    name.append("Five");
                    name.append(", ");
                }
                break;
            case 5:
                if (data == '1') {
                    name.append("Six");
                    name.append(", ");
                }
                break;
            case 6:
                if (data == '1') {
                    name.append("Seven");
                    name.append(", ");
                }
                break;
            case 7:
                if (data == '1') {
                    name.append("Eight");
                    name.append(", ");
                }
                break;
        }
        return name.toString();
    }

    //Set UI based on read data...
    private void setUIbasedOnRead(String response) {
        // Reads the reply at fixed offsets: after four leading characters come the interface,
        // pulse count, bezel and security-direction fields, two hex digits each, then four hex
        // digits of bills. Characters past index 16 are not read here. The reply needs at least 16
        // characters; setUIAfterRead calls this only for 20.
        String interFace = response.substring(4, 6);
        String ppdHex = response.substring(6, 8);
        String bezelHex = response.substring(8, 10);
        String billDirSecHex = response.substring(10, 12);
        String billHex = response.substring(12, 16);
        // The interface is set together with the count because code 00 maps to position 0 or 7,
        // depending on whether the count is 00.
        updateInterfaceUI(interFace, ppdHex);
        updatePpdUI(ppdHex);
        updateBezelUI(bezelHex);
        updateBillDirSecurity(billDirSecHex);
        updateBillUI(billHex);
    }

    //Update bill checkboxes UI according to read data
    private void updateBillUI(String hex) {
        // Each binary character sets one bill checkbox, from index 0 for bill 1 to index 11 for
        // bill 12; setBillonReadFunc ignores any further characters.
        if (Utility.isHex(hex)) {
            String binary = Utility.hexBin(hex);
            if (binary != null) {
                char[] chars = binary.toCharArray();
                for (int bill = 0; bill <= chars.length - 1; bill++) {
                    setBillonReadFunc(bill, chars[bill]);
                }
            }
        } else {
            // An invalid hex value leaves every bill checkbox as it was.
            Toast.makeText(mContext, "Bill Hex value is not valid!", Toast.LENGTH_LONG).show();
        }
    }

    //Default bill checkboxes check based on read data
    private void setBillonReadFunc(int index, char data) {
        // An index past 11 changes nothing.
        switch (index) {
            case 0:
                if (data == '1') {
                    mCbBill1.setChecked(true);
                } else {
                    mCbBill1.setChecked(false);
                }
                break;
            case 1:
                if (data == '1') {
                    mCbBill2.setChecked(true);
                } else {
                    mCbBill2.setChecked(false);
                }
                break;
            case 2:
                if (data == '1') {
                    mCbBill3.setChecked(true);
                } else {
                    mCbBill3.setChecked(false);
                }
                break;
            case 3:
                if (data == '1') {
                    mCbBill4.setChecked(true);
                } else {
                    mCbBill4.setChecked(false);
                }
                break;
            case 4:
                if (data == '1') {
                    mCbBill5.setChecked(true);
                } else {
                    mCbBill5.setChecked(false);
                }
                break;
            case 5:
                if (data == '1') {
                    mCbBill6.setChecked(true);
                } else {
                    mCbBill6.setChecked(false);
                }
                break;
            case 6:
                if (data == '1') {
                    mCbBill7.setChecked(true);
                } else {
                    mCbBill7.setChecked(false);
                }
                break;
            case 7:
                if (data == '1') {
                    mCbBill8.setChecked(true);
                } else {
                    mCbBill8.setChecked(false);
                }
                break;
            case 8:
                if (data == '1') {
                    mCbBill9.setChecked(true);
                } else {
                    mCbBill9.setChecked(false);
                }
                break;
            case 9:
                if (data == '1') {
                    mCbBill10.setChecked(true);
                } else {
                    mCbBill10.setChecked(false);
                }
                break;
            case 10:
                if (data == '1') {
                    mCbBill11.setChecked(true);
                } else {
                    mCbBill11.setChecked(false);
                }
                break;
            case 11:
                if (data == '1') {
                    mCbBill12.setChecked(true);
                } else {
                    mCbBill12.setChecked(false);
                }
                break;
        }
    }

    private void updateBillDirSecurity(String hex) {
        // Reverses getBillDirSecurity; any code other than 00 to 03 leaves both checkbox pairs
        // unchanged.
        switch (hex) {
            case "00":
                if (mCbSecurityHigh.isChecked())
                    mCbSecurityHigh.setChecked(false);
                mCbSecurityNormal.setChecked(true);

                if (mCbBillDirOne.isChecked())
                    mCbBillDirOne.setChecked(false);
                mCbBillDirFour.setChecked(true);

                break;
            case "01":

                if (mCbBillDirOne.isChecked())
                    mCbBillDirOne.setChecked(false);
                mCbBillDirFour.setChecked(true);

                if (mCbSecurityNormal.isChecked())
                    mCbSecurityNormal.setChecked(false);
                mCbSecurityHigh.setChecked(true);
                break;
            case "02":

                if (mCbSecurityHigh.isChecked())
                    mCbSecurityHigh.setChecked(false);
                mCbSecurityNormal.setChecked(true);

                if (mCbBillDirFour.isChecked())
                    mCbBillDirFour.setChecked(false);
                mCbBillDirOne.setChecked(true);
                break;

            case "03":
                if (mCbSecurityNormal.isChecked())
                    mCbSecurityNormal.setChecked(false);
                mCbSecurityHigh.setChecked(true);

                if (mCbBillDirFour.isChecked())
                    mCbBillDirFour.setChecked(false);
                mCbBillDirOne.setChecked(true);
                break;
        }
    }

    //Update Bezell lighted UI based on read data
    private void updateBezelUI(String bezel) {
        // Reverses getBezelLighting; any other value leaves both boxes as they were.
        if (bezel.equals("00")) {
            if (mCbBezelSolidEnbl.isChecked())
                mCbBezelSolidEnbl.setChecked(false);
            mCbBezelFlashEnbl.setChecked(true);
        } else if (bezel.equals("01")) {
            if (mCbBezelFlashEnbl.isChecked())
                mCbBezelFlashEnbl.setChecked(false);
            mCbBezelSolidEnbl.setChecked(true);
        }
    }

    //Update Pulse per dollar UI based on read data
    private void updatePpdUI(String ppd) {
        // Splits the byte into the speed bit and a seven-bit count. For 8A, the binary 10001010
        // checks fast and writes 10 into the count field. The substrings need hexToBinary to
        // return at least eight characters.
        if (Utility.isHex(ppd)) {
            String binary = Utility.hexToBinary(ppd);
            String firstBit = binary.substring(0, 1);
            String last7Bits = binary.substring(1, 8);
            if (firstBit.equals("1")) {
                if (mCbPulseSpeedSlow.isChecked()) {
                    mCbPulseSpeedSlow.setChecked(false);
                }
                mCbPulseSpeedFast.setChecked(true);
            } else {
                if (mCbPulseSpeedFast.isChecked()) {
                    mCbPulseSpeedFast.setChecked(false);
                }
                mCbPulseSpeedSlow.setChecked(true);
            }

            int decimal = Integer.parseInt(last7Bits, 2);
            // A count of 0, which is what interfaces sent with 00 carry, leaves the field
            // untouched.
            if (decimal != 0) {
                // Setting the text fires onTextChanged, which rebuilds the count byte for
                // positions 0 to 3.
                mEtPPD.setText(String.valueOf(decimal));
            }
        } else {
            Toast.makeText(mContext, "PPD Hex value is not valid!", Toast.LENGTH_LONG).show();
        }

    }

    //Update pulse to device spinner based on read data
    private void updateInterfaceUI(String interfaceVal, String ppd) {
        // Reverses the code choice made in onItemSelected; any unknown code leaves the spinner
        // where it is. A change of selection can fire onItemSelected, which rebuilds mCmdModel
        // from the new position.
        switch (interfaceVal) {
            case "00":
                if (ppd.equals("00")) {
                    mSpinner.setSelection(7);
                } else
                    mSpinner.setSelection(0);
                break;
            case "04":
                mSpinner.setSelection(1);
                break;
            case "02":
                mSpinner.setSelection(2);
                break;
            case "01":
                mSpinner.setSelection(3);
                break;
            case "08":
                mSpinner.setSelection(4);
                break;
            case "40":
                mSpinner.setSelection(5);
                break;
            case "10":
                mSpinner.setSelection(6);
                break;
            case "20":
                mSpinner.setSelection(8);
                break;
        }
    }

    /**
     * Receives Bluetooth service messages. The no-argument Handler constructor binds it to the
     * looper of the thread that constructs the fragment.
     */
    public final Handler mHandlerBT = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only four message types are handled; all others are ignored.
            switch (msg.what) {
                // Connection state changed
                case Constants.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // Connected
                        case BluetoothService.STATE_CONNECTED:
                            if (mBaseActivity != null) {
                                // Clearing isDCPopUp lets the next disconnect start one more
                                // reconnect.
                                mBaseActivity.setConnected(true);
                                isDCPopUp = false;
                            }

                            break;
                        // Connecting
                        case BluetoothService.STATE_CONNECTING:
                            BaseActivity.mListLog.add(CLASSTAG + " Status -> Connecting...");
                            break;
                        // Not connected
                        case 1:
                        case BluetoothService.STATE_NONE: {
                            Log.i(CLASSTAG, "Status -> Not Connected");
                            BaseActivity.mListLog.add(CLASSTAG + " Status -> Not Connected");
                            // Only the first disconnect after a connection triggers a reconnect;
                            // later ones are only logged until STATE_CONNECTED resets the flag.
                            if (!isDCPopUp) {
                                isDCPopUp = true;
                                // When mBaseActivity is unset, the activity is taken from
                                // getActivity; in both branches a reconnect is tried only while
                                // this screen is visible.
                                if (mBaseActivity == null) {
                                    BaseActivity activity = (BaseActivity) getActivity();
                                    activity.setConnected(false);
                                    if (mCurrentFragment.isVisible()) {
                                        activity.reconnect(mHandlerBT, activity.getBtDevice());
                                    }
                                } else {
                                    mBaseActivity.setConnected(false);
                                    if (mCurrentFragment.isVisible()) {
                                        mBaseActivity.reconnect(mHandlerBT, mBaseActivity.getBtDevice());
                                    }
                                }
                            }
                            // Writes the whole shared log to logcat each time the not-connected
                            // state is handled.
                            if (BaseActivity.mListLog != null && !BaseActivity.mListLog.isEmpty()) {
                                for (int i = 0; i < BaseActivity.mListLog.size(); i++) {
                                    Log.i(CLASSTAG, BaseActivity.mListLog.get(i));
                                }
                            }
                        }
                        break;
                    }
                    break;
                // Data read from the device
                case Constants.MESSAGE_READ:
                    String readMessage = msg.getData().getString("messageData");
                    if (readMessage != null) {
                        if (mCurrentFragment.isVisible()) {
                            // A reply starting with AA is reported as a successful send, but only
                            // while the screen is visible; substring needs at least two
                            // characters.
                            if (readMessage.substring(0, 2).equals("AA")) {
                                Toast.makeText(mContext, "Configuration sent successfully", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // Stored even when null, replacing any earlier reply; setUIAfterRead and
                    // setUIAfterWrite read this value after their wait.
                    BaseActivity.mResponseMsg = readMessage;
                    break;

                // Device connected
                case Constants.MESSAGE_DEVICE_NAME:
                    Log.i(CLASSTAG, "Connected to " + mBaseActivity.getBtDevice());
                    break;
                // Toast message
                case Constants.MESSAGE_TOAST:
                    // Service toasts are shown only while this screen is visible.
                    if (mCurrentFragment.isVisible()) {
                        Toast.makeText(getActivity(),
                                msg.getData().getString(Constants.TOAST),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * For positions 0 to 3, each change resets that position's interface code and rebuilds the
     * pulse count from the typed text; other positions ignore typing.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String ppdValue = s.toString();
        if (mSelectedPos == 0) {
            mTvPPD.setTextColor(getResources().getColor(R.color.black));
            mCmdModel.setInterface("00");
            pulseSpeed(ppdValue);
        }
        if (mSelectedPos == 1) {
            mTvPPD.setTextColor(getResources().getColor(R.color.black));
            mCmdModel.setInterface("04");
            pulseSpeed(ppdValue);
        }
        if (mSelectedPos == 2) {
            mTvPPD.setTextColor(getResources().getColor(R.color.black));
            mCmdModel.setInterface("02");
            pulseSpeed(ppdValue);
        }
        if (mSelectedPos == 3) {
            mTvPPD.setTextColor(getResources().getColor(R.color.black));
            mCmdModel.setInterface("01");
            pulseSpeed(ppdValue);
        }
    }

    /**
     * Turns the typed decimal count into mBinary through CommandUtils.getPPDCount and then
     * rebuilds the count byte. One-digit values get a leading 0 (5 becomes 05), two-digit values
     * pass as typed, and three-digit values are converted to hex first (120 becomes 78). An empty
     * string returns without changes, so isPpdEmpty keeps its earlier value.
     */
    private void pulseSpeed(String ppdValue) {
        if (ppdValue != null && ppdValue.length() != 0) {
            mSelectedCmd = mCmdModel.getInterface();
            // parseInt throws NumberFormatException for text that is not a decimal integer.
            int value = Integer.parseInt(ppdValue, 10);
            String data = String.format("%d", value);

            if (data.length() <= 0) {
                isPpdEmpty = true;
                mTvPPD.setTextColor(getResources().getColor(R.color.red));
                Toast.makeText(getActivity(), getString(R.string.ppd_msg), Toast.LENGTH_SHORT).show();
            } else {
                if (data.length() == 1) {
                    isPpdEmpty = false;
                    data = "0" + data;
                    mBinary = CommandUtils.getPPDCount(data);
                    getPulseSpeed();
                } else if (data.length() == 2) {
                    isPpdEmpty = false;
                    mBinary = CommandUtils.getPPDCount(data);
                    getPulseSpeed();
                } else if (data.length() == 3) {
                    isPpdEmpty = false;
                    // The & 0xFF mask keeps the low byte; values up to 127 pass through unchanged.
                    String res = Integer.toHexString(Integer.parseInt(data) & 0xFF);
                    mBinary = CommandUtils.getPPDCount(res);
                    getPulseSpeed();
                }
            }
        }
    }

    /**
     * Builds mFinalCmd from the prefix, interface, count, bezel, security-direction and bills
     * fields, followed by a two-digit checksum of that body. If any field is null, nothing is
     * built and mFinalCmd keeps its earlier value. The getters run twice, once in the check and
     * once for the body, and return the same values for the same checkbox state.
     */
    private void createCmd() {
        String body = null;
        String checkSum = null;
        String interFace = mCmdModel.getInterface();
        if (interFace != null && mCmdModel.getPPDCount() != null && getBezelLighting() != null
                && getBillDirSecurity() != null && getEnabledBills() != null) {
            body = CommandUtils.CMD_PREFIX + mCmdModel.getInterface() + mCmdModel.getPPDCount() + getBezelLighting() + getBillDirSecurity() + getEnabledBills();
            checkSum = CommandUtils.getChecksum(body);
        }
        if (body != null && checkSum != null) {
            // A one-digit checksum is padded so the command keeps its fixed length.
            if (checkSum.length() == 1) {
                checkSum = "0" + checkSum;
                mFinalCmd = body + checkSum;
            } else {
                mFinalCmd = body + checkSum;
            }
        }
    }

    /**
     * Reuses a single dialog fragment instance and shows it through Utility under CLASSTAG.
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomEmbeddedProgressDialogFragment();
        }
        Utility.updateEmbeddedProgressDialog(getActivity(), true, CLASSTAG, progressDialog);
    }

    private void stopProgressDialog() {
        // Hides the dialog only if initProgressDialog created it.
        if (progressDialog != null)
            Utility.updateEmbeddedProgressDialog(getActivity(), false, CLASSTAG, progressDialog);
    }

    /**
     * The checks run in order: a 20-character reply is applied as a configuration; otherwise, one
     * starting with AC opens the failure dialog; otherwise, one containing AD goes to
     * dipsOnResponse. A null reply does nothing.
     */
    private void setUIAfterRead() {
        if (BaseActivity.mResponseMsg != null && BaseActivity.mResponseMsg.length() == 20) {
            setUIbasedOnRead(BaseActivity.mResponseMsg);
            Toast.makeText(mContext, "Configuration read successfully", Toast.LENGTH_LONG).show();
        } else if (BaseActivity.mResponseMsg != null && BaseActivity.mResponseMsg.substring(0, 2).equals("AC")) {
            mBaseActivity.failReadWriteDialog();
        } else if (BaseActivity.mResponseMsg != null && BaseActivity.mResponseMsg.contains("AD")) {
            isDipsOn = true;
            // substring(4, 8) needs at least eight characters.
            String dipsAnswer = BaseActivity.mResponseMsg.substring(4, 8);
            dipsOnResponse(dipsAnswer);
        }
    }

    /**
     * A 20-character reply to the read request is taken as the signal to send mFinalCmd; the AC
     * and AD cases send nothing.
     */
    private void setUIAfterWrite() {
        if (BaseActivity.mResponseMsg != null && BaseActivity.mResponseMsg.length() == 20) {
            // BigInteger.toByteArray returns the minimal two's-complement form, so it omits
            // leading zero bytes and adds a leading zero byte when the top bit is set.
            byte[] cmdBytes = new BigInteger(mFinalCmd, 16).toByteArray();

            BaseActivity.mBluetoothService.write(cmdBytes);
            Toast.makeText(mContext, "Configuration written successfully", Toast.LENGTH_SHORT).show();

        } else if (BaseActivity.mResponseMsg != null && BaseActivity.mResponseMsg.substring(0, 2).equals("AC")) {
            mBaseActivity.failReadWriteDialog();
        } else if (BaseActivity.mResponseMsg != null && BaseActivity.mResponseMsg.contains("AD")) {
            // This DIP path leaves isDipsOn unchanged.
            String dipsAnswer = BaseActivity.mResponseMsg.substring(4, 8);
            dipsOnResponse(dipsAnswer);
        }
    }

    /**
     * Shows a progress dialog, runs readDevice on a new single-thread executor, and then posts
     * back to the main looper to remove the dialog and apply the stored reply. Each call creates
     * its own executor.
     */
    public void readExecute(){
        PDUtils.showSimpleProgressDialog(getActivity(), "", "Reading...", false);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            //Background work here
            try {
                readDevice();
            } catch (Exception e) {
                // Errors are only printed; the UI step still runs with whatever reply is stored.
                e.printStackTrace();
            }

            // Posting to the main looper is needed because the following steps change views and
            // show toasts.
            handler.post(() -> {
                PDUtils.removeSimpleProgressDialog();
                setUIAfterRead();
            });
        });
        // shutdown lets the queued task finish and then lets the thread end.
        executor.shutdown();
    }

    /**
     * Follows the same flow as readExecute, with writeDevice and setUIAfterWrite; onClick calls it
     * only after a 20-character command has been built.
     */
    public void writeExecute(){
        PDUtils.showSimpleProgressDialog(getActivity(), "", "Writing...", false);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            //Background work here
            try {
                writeDevice();
            } catch (Exception e) {
                e.printStackTrace();
            }

            handler.post(() -> {
                PDUtils.removeSimpleProgressDialog();
                setUIAfterWrite();
            });
        });
        executor.shutdown();
    }

}

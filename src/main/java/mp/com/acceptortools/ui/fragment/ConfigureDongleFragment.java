/*
 * Lets the user store a nickname and PIN for the Bluetooth device that BaseActivity currently
 * holds. onCreateView binds the views and opens a DongleDataSource, which stays open until
 * onDestroyView. It then fills the two fields from any stored record whose address matches the
 * device. Tapping the create button copies the field text into mNickName and mPin and passes them,
 * with the device address and broadcast name, to createBluestreamDongle.
 */
package mp.com.acceptortools.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import mp.com.acceptortools.R;
import mp.com.acceptortools.delegate.DongleDataSource;
import mp.com.acceptortools.model.BluestreamDongle;
import mp.com.acceptortools.ui.activity.BaseActivity;

/**
 *
 * Fragment for saving a nickname and PIN for the connected dongle
 *
 */
public class ConfigureDongleFragment extends BaseFragment implements View.OnClickListener {
    public final static String CLASSTAG = ConfigureDongleFragment.class.getSimpleName();
    private Button mCreateButton;
    private EditText mNickNameText, mPinText;
    private DongleDataSource db;
    /**
     * Nickname and PIN start empty, so a device with no stored record shows blank fields.
     */
    private String mAddress = "", mBroadcastName ="", mNickName = "", mPin = "";

    @Override
    public void initView(View v) {
        super.initView(v);
        mCreateButton = v.findViewById(R.id.btnCreate);
        mNickNameText = v.findViewById(R.id.nickname);
        mPinText = v.findViewById(R.id.pin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_configure_dongle, container, false);
        // initView must run before the click listener is set below, because it is what assigns
        // mCreateButton.
        initView(v);

        db = new DongleDataSource(getActivity().getApplicationContext());
        // Opened once per view creation and closed in onDestroyView, so every query and save in
        // between uses this open source.
        db.open();
        mCreateButton.setOnClickListener(this);

        mAddress = ((BaseActivity)getActivity()).getBtDevice().getAddress();
        mBroadcastName = ((BaseActivity)getActivity()).getBtDevice().getName();

        List<BluestreamDongle> list = db.getAllDongles();

        if(list.size() > 0) {
            for (BluestreamDongle bluestreamDongle : list) {
                // The loop does not stop at the first match, so if several records share the
                // address, the last one in the list fills the fields.
                if (bluestreamDongle.getAddress().equals(mAddress)) {
                    setNickName(bluestreamDongle.getNickName());
                    setPin(bluestreamDongle.getPin());

                    mNickNameText.setText(mNickName);
                    mPinText.setText(mPin);
                }
            }
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        db.close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity)getActivity()).customActionBar(getString(R.string.configure_dongle));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnCreate) {
            setNickName(mNickNameText.getText().toString());
            setPin(mPinText.getText().toString());

            // Saves whatever the fields hold at click time, empty text included, and shows the
            // toast once the call returns.
            db.createBluestreamDongle(mAddress, mNickName, mPin, mBroadcastName);
            Toast.makeText(getActivity().getApplicationContext(), "Dongle Record Created!", Toast.LENGTH_SHORT).show();
        }
    }

    public String getNickName() {
        return mNickName;
    }

    public String setNickName(String nickName) {
        mNickName = nickName;
        return mNickName;
    }

    public String getPin() {
        return mPin;
    }

    private void setPin(String pin) {
        mPin = pin;
    }

}

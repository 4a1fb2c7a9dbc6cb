package mp.com.acceptortools.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import mp.com.acceptortools.R;

/**
 * Tells that location is off; its buttons hand the choice to the host activity.
 */
public class LocationEnableDialogFragment extends DialogFragment {

    /**
     * The host activity implements this to receive the button clicks.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    private NoticeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (NoticeDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.location_off)
                .setPositiveButton(R.string.enable, (dialog, which) -> mListener.onDialogPositiveClick(this))
                .setNegativeButton(R.string.exit, (dialog, which) -> mListener.onDialogNegativeClick(this))
                .create();
    }
}

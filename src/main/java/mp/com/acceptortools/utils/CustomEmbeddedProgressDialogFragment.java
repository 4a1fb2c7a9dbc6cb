/*
 * Shows custom_progress_dialog_layout as a fragment placed inside a container view of an activity
 * rather than as a floating dialog. The instance is retained across configuration changes, and
 * both adding and removing go through fragment transactions.
 */
package mp.com.acceptortools.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import mp.com.acceptortools.R;

public class CustomEmbeddedProgressDialogFragment extends DialogFragment {
    public CustomEmbeddedProgressDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the instance across configuration changes.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.custom_progress_dialog_layout, container, false);
    }

    /**
     * Does nothing for a null activity; commitAllowingStateLoss lets the add run even after the
     * activity saved its state, at the cost of the change being lost if that state is restored.
     */
    public void addAsEmbeddedFragment(FragmentActivity activity, int containerId, String lastTag) {
        if(activity == null) return;
        FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();
        beginTransaction.add(containerId, this);
        beginTransaction.commitAllowingStateLoss();
    }

    public void removeEmbeddedFragment(FragmentActivity activity) {
        if(activity == null) return;
        FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();
        beginTransaction.remove(this);
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Detach the cancel listener from the dialog of a retained instance.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnCancelListener(null);

        super.onDestroyView();
    }
}

package mp.com.acceptortools.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import mp.com.acceptortools.delegate.IBaseFragment;

/**
 * Common parent of the app's screens; each screen sets up its own views and calls super first.
 */
public class BaseFragment extends Fragment implements IBaseFragment {

    @Override
    public void initView(View view) {
    }
}

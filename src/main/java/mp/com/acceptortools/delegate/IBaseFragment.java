package mp.com.acceptortools.delegate;

import android.view.View;

/**
 * Fragments implementing this set up their child views from the inflated root view.
 */
public interface IBaseFragment {

    // Responsible for initializing all views needed on the fragment
    void initView(View view);

}

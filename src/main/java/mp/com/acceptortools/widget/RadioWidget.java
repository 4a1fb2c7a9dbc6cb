/*
 * Compound view that inflates a tab-segment layout into itself and exposes the radio group from
 * that layout, so callers can handle selection changes directly.
 */
package mp.com.acceptortools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import mp.com.acceptortools.R;

public class RadioWidget extends LinearLayout{
    /**
     * Filled by initView during construction, so it is ready once either constructor returns.
     */
    public RadioGroup mRGroup;
    public RadioWidget(Context context) {
        super(context);
        initView();
    }
    public RadioWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden widget also gives up its layout space.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initView(){
        // With attachToRoot true, the inflated views become children of this LinearLayout and the
        // returned view is this widget itself.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.tab_segment, this, true);
        mRGroup = contentView.findViewById(R.id.rg_tab_segment);

    }
}

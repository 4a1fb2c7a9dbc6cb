package mp.com.acceptortools.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import mp.com.acceptortools.R;

/**
 * Custom progress dialog that will display a message onto the dialog.
 */
public class CustomPD extends ProgressDialog {

    private String mPDmsg; // text value to be displayed on progress dialog
    private TextView tvMsg;

    public CustomPD(Context context, String message) {
        super(context);
        this.mPDmsg = message;
    }

    public void setPDmsg(String msg) {
        this.mPDmsg = msg;
        // Before the dialog is first shown, onCreate applies the stored message instead.
        if (tvMsg != null)
            tvMsg.setText(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progress_dialog_layout);
        tvMsg = findViewById(R.id.dialogText);
        // A message given before creation is applied once the layout exists. A null message keeps
        // the layout's own text.
        if (mPDmsg != null)
            tvMsg.setText(mPDmsg);
    }

}

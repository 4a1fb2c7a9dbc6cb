package mp.com.acceptortools.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import mp.com.acceptortools.R;

public class InputFilterMinMax implements InputFilter {


	private static final String CLASSTAG = InputFilterMinMax.class.getSimpleName();
	private int min, max; //declared integer values for the minimum and maximum edit text fields


	/**
	 * Without a context, an out-of-range entry is dropped without a message.
	 */
	public InputFilterMinMax(int min, int max) {

		this.min = min;
		this.max = max;
		//initiallize the minimum and maximum values
	}

	private Context mContext;

	/**
	 * @param min minimum value
	 * @param max maximum value
	 * @param context application context
	 */
	public InputFilterMinMax(String min, String max, Context context) {

		// Bounds must be decimal integers, or NumberFormatException is thrown here.
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
		mContext = context;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		try {

			// The candidate is the text as the edit would leave it: "1" typed before "27" is
			// checked as 127. Returning null keeps the edit.
			int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end) + dest.subSequence(dend, dest.length()));

			if (isInRange(min, max, input)) {
				return null;
			}
			else if (mContext != null)
			{
				String outMsg=mContext.getResources().getString(R.string.alert_ppd_msg);
				Log.i(CLASSTAG, outMsg);
				Toast.makeText(mContext, outMsg, Toast.LENGTH_LONG).show();
			}

		} catch (NumberFormatException nfe) {
		}
		// Out-of-range or unparsable text ends here, and returning "" drops the typed characters.
		return "";

	}

	private boolean isInRange(int min, int max, int input) {

		// Bounds may come in either order and are inclusive: (10, 1) accepts 1 to 10.
		return max > min ? input >= min && input <= max : input >= max && input <= min;
	}

}

package mp.com.acceptortools.utils;

import android.content.Context;
import android.os.Handler;

/**
 * This class will show a progress dialog onto an activity
 */
public class PDUtils {
	/**
	 * One dialog is shared by all callers until it is dismissed; the next show creates it anew
	 * with the caller's Context.
	 */
	private static CustomPD mProgressDialog;

	/**
	 * Shows simple progress dialog
	 * 
	 * @param title
	 *            Dialog title
	 * 
	 * @param message
	 *            Message to show in the progress dialog
	 */
	public static void showSimpleProgressDialog(Context context, String title, String message, boolean isCancelable) {

		try {

			if (mProgressDialog == null) {
				mProgressDialog = new CustomPD(context, message);
				mProgressDialog.setCancelable(isCancelable);
				mProgressDialog.show();
				// Each creation schedules a dismiss, which also clears the field.
				removeSimpleProgressDialog();
			}

			// A dialog that is already showing keeps its old message.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.setPDmsg(message);
				mProgressDialog.show();
			}
		} catch (IllegalArgumentException ie) {
			ie.printStackTrace();
		} catch (RuntimeException re) {
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This removes the simple dialog progress from the screen
	 * 
	 **/
	public static void removeSimpleProgressDialog() {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. The dismiss runs after 3000 ms.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		}, 3000);
	}
}

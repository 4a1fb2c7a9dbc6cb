/*
 * Shows one of several custom-layout alert dialogs and reports button presses to an
 * IYesNoListener, together with a tag the caller chooses. Callers set the type, texts, tag and
 * listener through the setters and then call showCustomDialog; the fragment transaction leads to
 * onCreateDialog, which picks a builder by dialogType. Each builder inflates its layout, fills in
 * the title and text, and stores the AlertDialog as the tag of its buttons. The click listeners
 * built in onCreateDialog use that tag to dismiss the dialog before calling back. The instance is
 * retained across configuration changes, and message and title also pass through the saved-state
 * bundle.
 */
package mp.com.acceptortools.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import mp.com.acceptortools.R;
import mp.com.acceptortools.utils.CustomDialogType;

/**
 * CustomerDialog fragment.
 * Call it <br/>
 * setMessage("") <br/>
 * setCustomTag("") <br/>
 * setPosButtonLabel("") <br/>
 * setNegButtonLabel("") <br/>
 * <br/>
 * Activity should implement the IYesNoListener interface in activity to receive
 * call backs <br/>
 * dialogType is other type of fragment.(SINGLE_BUTTON_DIALOG
 * and DOUBLE_BUTTON_DIALOG. Default is SINGLE_BUTTON_DIALOG)<br/>
 * <br/>
 * Button clicks are reported through onYesCustomDialog or onNoCustomDialog
 */
public class CustomDialogFragment extends DialogFragment {
    /**
     * Dialog type should be Single button
     */
    public static final int SINGLE_BUTTON_DIALOG = 1;
    /**
     * Dialog type should be double button dialog
     */
    public static final int DOUBLE_BUTTON_DIALOG = 2;

    /**
     * Type value for the license dialog: a title, a WebView with the bundled licenses page, and
     * one button whose press is reported through onNoCustomDialog.
     */
    public static final int LICENSES_DIALOG = 3;

    /**
     * Type value for the dialog with an editable e-mail field; its single button reports through
     * onNoCustomDialog and passes the typed text as the tag.
     */
    public static final int FIRMWARE_DIALOG = 4;

    /**
     * Type value for the source-picker dialog; its two choice buttons report through
     * onYesCustomDialog and onNoCustomDialog, and its cancel button only dismisses.
     */
    public static final int PTI_DIALOG = 5;

    /**
     * Parent activity/fragment to implement this listener for receiving
     * different click callbacks.
     *
     */
    public interface IYesNoListener {
        /**
         * DialogFragment calls this for Yes button.
         *
         * @param tag
         * @param view
         */
        public void onYesCustomDialog(String tag, View view);

        /**
         * DialogFragment calls this for No button.
         *
         * @param tag
         * @param view
         */
        public void onNoCustomDialog(String tag, View view);

    }

    public static final String TAG_KEY = "tag";
    public static final String DIALOG_TYPE_KEY = "dialogType";

    /**
     * Bundle keys for the two values saved in onSaveInstanceState; the other fields are not put
     * into the bundle and survive only because the instance is retained.
     */
    private final String MSG_KEY = "message";
    private final String TITLE_KEY = "title";

    /**
     * The last dialog built by onCreateDialog; each call overwrites it, so a value given to
     * setShowDialog lasts only until the next dialog is created.
     */
    private Dialog dialog = null;
    /**
     * Defaults to the single-button type, and any value that onCreateDialog does not match is also
     * built as a single-button dialog.
     */
    private int dialogType = SINGLE_BUTTON_DIALOG;
    /**
     * tag is separate from the fragment tag used in showCustomDialog and is what the listener
     * receives; email is read only by the firmware dialog.
     */
    private String tag, message, title, posButtonLabel, negButtonLabel, email;
    private IYesNoListener yesNoListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object across configuration changes, together with its type, labels, tag and
        // listener, which the bundle alone would not restore.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear the dismiss listener so the retained dialog doesn't report onDismiss.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MSG_KEY, message);
        outState.putString(TITLE_KEY, title);
    }

    /**
     * Create the dialog based on dialog type
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Bundle values replace whatever the setters gave, so after recreation the saved message
        // and title win.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString(MSG_KEY);
            title = savedInstanceState.getString(TITLE_KEY);
        }
        // Every branch passes listeners that first dismiss the dialog stored in the button's tag
        // and call back only if a listener was set; with no listener, a press just closes the
        // dialog.
        if (dialogType == DOUBLE_BUTTON_DIALOG) {
            dialog = createAlertDialog(activity, message, title,
                    posButtonLabel, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                            if (yesNoListener != null)
                                yesNoListener.onYesCustomDialog(tag, view);
                        }
                    }, negButtonLabel, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                            if (yesNoListener != null)
                                yesNoListener.onNoCustomDialog(tag, view);
                        }
                    });
        } else if (dialogType == LICENSES_DIALOG) {
            // The license dialog's only button takes negButtonLabel and reports as a "no", not as
            // a "yes".
            dialog = createAlertDialogForLicenses(activity, title, negButtonLabel, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Dialog) view.getTag()).dismiss();
                    if (yesNoListener != null)
                        yesNoListener.onNoCustomDialog(tag, view);
                }
            });
        } else if (dialogType == FIRMWARE_DIALOG){

            // posButtonLabel labels the firmware dialog's single button, and email pre-fills its
            // text field.
            dialog = createAlertDialogForFirmware(activity, message, email, title, posButtonLabel, new OnClickListener() {
                @Override
                public void onClick(View view) {

                    EditText editText = null;
                    // Finds the e-mail field as the first EditText among the button's siblings, so
                    // this relies on the layout keeping the field and the button under the same
                    // parent; if none is found, the tag is left unchanged.
                    ViewGroup parentViewGroup = (ViewGroup) view.getParent();

                    for (int i = 0; i < parentViewGroup.getChildCount(); i++) {
                        View childView = parentViewGroup.getChildAt(i);
                        if(childView instanceof EditText){
                            editText = (EditText)  childView;
                            break;
                        }
                    }
                    ((Dialog) view.getTag()).dismiss();
                    // The typed text overwrites the tag field itself, so later callbacks and
                    // getCustomTag return the e-mail text instead of the tag the caller set.
                    if (editText != null)
                        tag = editText.getText().toString();
                    if (yesNoListener != null)
                        yesNoListener.onNoCustomDialog(tag, view);
                }
            });
        }else if (dialogType == PTI_DIALOG) {
            // In the picker, posButtonLabel and negButtonLabel label the two choice buttons, and
            // the yes or no callback tells the listener which choice was taken.
            dialog = createAlertDialogForPTI(activity, message, title, posButtonLabel, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Dialog) view.getTag()).dismiss();
                    if (yesNoListener != null)
                        yesNoListener.onYesCustomDialog(tag, view);
                }
            }, negButtonLabel, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Dialog) view.getTag()).dismiss();
                    if (yesNoListener != null)
                        yesNoListener.onNoCustomDialog(tag, view);
                }
            });
        }else{
            // The fallback covers SINGLE_BUTTON_DIALOG and any unlisted type; its one visible
            // button gets negButtonLabel and reports through onNoCustomDialog.
            dialog = createAlertDialog(activity, message, title,
                    negButtonLabel, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Dialog) view.getTag()).dismiss();
                            if (yesNoListener != null)
                                yesNoListener.onNoCustomDialog(tag, view);
                        }
                    });
        }
        return dialog;
    }

    /**
     * Creates a new alert dialog with two buttons
     *
     * @param activity
     * @param message
     * @param title
     * @param positiveButtonLabel
     * @param positiveOnClickListener
     * @param negativeButtonLabel
     * @param negativeOnClickListener
     * @return returns the new dialog instance
     */

    private Dialog createAlertDialog(final Activity activity, String message, String title,
                                     String positiveButtonLabel, OnClickListener positiveOnClickListener,String negativeButtonLabel,
                                     OnClickListener negativeOnClickListener){
        // Returns null when there is no activity, and onCreateDialog passes that null on as its
        // result.
        if (activity == null) {
            return null;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogLayout = inflater.inflate(
                R.layout.custom_dialog_layout, null);
        alertDialogBuilder.setView(dialogLayout);

        final TextView titleTv = dialogLayout.findViewById(R.id.dialogTitleId);
        // A null title keeps whatever text the layout declares, while the message is always set.
        if (title != null) {
            titleTv.setText(title);
        }
        final TextView messageTv = dialogLayout
                .findViewById(R.id.dialogMessageId);
        messageTv.setText(message);
        // The dialog is created before the buttons are wired, so that it exists for the fallback
        // listener to capture and to be stored as each button's tag.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The back key and outside touches do not close it, so only the buttons can end this
        // dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        Button posButton = dialogLayout
                .findViewById(R.id.dialogButtonOK);
        Button negButton = dialogLayout
                .findViewById(R.id.dialogButtonCancel);

        // Fallback for a null listener argument: it only dismisses and reports nothing to any
        // IYesNoListener.
        OnClickListener commonListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        };

        posButton.setOnClickListener(positiveOnClickListener != null ? positiveOnClickListener : commonListener);
        posButton.setText(positiveButtonLabel);
        // The listeners from onCreateDialog cast this tag to Dialog and dismiss it, so every
        // button given such a listener must carry the dialog here.
        posButton.setTag(alertDialog);
        negButton.setOnClickListener(negativeOnClickListener != null ? negativeOnClickListener : commonListener);
        negButton.setText(negativeButtonLabel);
        negButton.setTag(alertDialog);
        return alertDialog;
    }

    /**
     * Creates a new alert dialog with a single button
     *
     * @param activity
     * @param message
     * @param title
     * @param positiveButLabel
     * @param positiveOnClickListener
     * @return returns the new dialog instance
     */

    private AlertDialog createAlertDialog(final Activity activity, String message, String title, String positiveButLabel, OnClickListener positiveOnClickListener){
        if (activity == null) {
            return null;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogLayout = inflater.inflate(
                R.layout.custom_dialog_layout, null);
        alertDialogBuilder.setView(dialogLayout);

        final TextView titleTv = dialogLayout.findViewById(R.id.dialogTitleId);
        if (title != null) {
            titleTv.setText(title);
        }
        final TextView messageTv = dialogLayout
                .findViewById(R.id.dialogMessageId);
        messageTv.setText(message);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        Button posButton = dialogLayout
                .findViewById(R.id.dialogButtonOK);
        Button negButton = dialogLayout
                .findViewById(R.id.dialogButtonCancel);

        OnClickListener commonListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        };

        posButton.setOnClickListener(positiveOnClickListener != null ? positiveOnClickListener : commonListener);
        posButton.setText(positiveButLabel);
        posButton.setTag(alertDialog);
        // Hiding the divider and the second button leaves the OK button as the only control; the
        // hidden button still gets the tag and the same listener.
        View lineView = dialogLayout.findViewById(R.id.dialogVerticalLine);
        lineView.setVisibility(View.GONE);

        negButton.setVisibility(View.GONE);
        negButton.setTag(alertDialog);
        negButton.setOnClickListener(positiveOnClickListener != null ? positiveOnClickListener : commonListener);
        return alertDialog;
    }

    /**
     * Creates a new firmware dialog with an e-mail field
     *
     * @param activity
     * @param message
     * @param email
     * @param title
     * @param positiveButLabel
     * @param positiveOnClickListener
     * @return returns the new dialog instance
     */

    private AlertDialog createAlertDialogForFirmware(final Activity activity, String message, String email, String title, String positiveButLabel, OnClickListener positiveOnClickListener){
        if (activity == null) {
            return null;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogLayout = inflater.inflate(
                R.layout.firmware_dialog, null);
        alertDialogBuilder.setView(dialogLayout);

        final TextView titleTv = dialogLayout.findViewById(R.id.dialogTitleId);
        if (title != null) {
            titleTv.setText(title);
        }
        final TextView messageTv = dialogLayout
                .findViewById(R.id.tv_firware_msg);
        messageTv.setText(message);

        final EditText emailEditText = dialogLayout
                .findViewById(R.id.et_email);
        // Pre-fills the field from email; the user's edit is read back later by the click listener
        // in onCreateDialog.
        emailEditText.setText(email);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        Button posButton = dialogLayout
                .findViewById(R.id.dialogButtonOK);

        OnClickListener commonListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        };

        posButton.setOnClickListener(positiveOnClickListener != null ? positiveOnClickListener : commonListener);
        posButton.setText(positiveButLabel);
        posButton.setTag(alertDialog);
        return alertDialog;
    }

    /**
     * Creates a new dialog for choosing where to get a PTI file from
     *
     * @param activity
     * @param message
     * @param title
     * @param positiveButtonLabel
     * @param positiveOnClickListener
     * @param negativeButtonLabel
     * @param negativeOnClickListener
     * @return returns the new dialog instance
     */

    private AlertDialog createAlertDialogForPTI(final Activity activity, String message, String title, String positiveButtonLabel, OnClickListener positiveOnClickListener,String negativeButtonLabel,
                                     OnClickListener negativeOnClickListener){
        if (activity == null) {
            return null;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogLayout = inflater.inflate(
                R.layout.layout_dialog_select_pti, null);
        alertDialogBuilder.setView(dialogLayout);

        final TextView titleTv = dialogLayout.findViewById(R.id.dialogTitleId);
        Button negButton = dialogLayout
                .findViewById(R.id.dialogButtonCancel);

        if (title != null) {
            titleTv.setText(title);
        }
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Unlike the other builders, this dialog can be closed with the back key or an outside
        // touch, but onResume turns both off again once the fragment resumes.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        // The cancel button only dismisses the dialog and triggers no listener callback.
        negButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        Button gmailButton = dialogLayout
                .findViewById(R.id.btn_gmail);
        Button deviceButton = dialogLayout
                .findViewById(R.id.btn_device);

        OnClickListener commonListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        };

        // gmailButton takes the positive label and listener, and deviceButton takes the negative ones.
        gmailButton.setOnClickListener(positiveOnClickListener != null ? positiveOnClickListener : commonListener);
        gmailButton.setText(positiveButtonLabel);
        gmailButton.setTag(alertDialog);
        deviceButton.setOnClickListener(negativeOnClickListener != null ? negativeOnClickListener : commonListener);
        deviceButton.setText(negativeButtonLabel);
        deviceButton.setTag(alertDialog);
        return alertDialog;
    }

    /**
     * Creates the new alert dialog for Licenses
     *
     * @param activity
     * @param title
     * @param okBtnLabel
     * @param okOnClickListener
     * @return returns the new dialog instance
     */

    private AlertDialog createAlertDialogForLicenses(final Activity activity,String title,String okBtnLabel,
                                      OnClickListener okOnClickListener) {

        if (activity == null) {
            return null;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.licenses_layout, null);
        alertDialogBuilder.setView(dialogLayout);

        final TextView titleTv = dialogLayout
                .findViewById(R.id.dialogTitleId);
        if (title != null) {
            titleTv.setText(title);
        }

        WebView webView = dialogLayout
                .findViewById(R.id.webView1);
        // The content comes from a page bundled in the app's assets, loaded into the layout's
        // WebView.
        webView.loadUrl("file:///android_asset/licenses.html");

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        Button okButton = dialogLayout
                .findViewById(R.id.dialogButtonOK);


        OnClickListener commonListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        };

        okButton.setOnClickListener(okOnClickListener != null ? okOnClickListener : commonListener);
        okButton.setText(okBtnLabel);
        okButton.setTag(alertDialog);

        return alertDialog;
    }

    /**
     * Runs after onCreateDialog on each resume, so every dialog type, including the picker that
     * was built as cancelable, ends up ignoring the back key and outside touches.
     */
    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Returns the dialog from the last onCreateDialog call, or null before one has run or when the
     * activity was missing at that time.
     */
    public Dialog getShowDialog() {
        return dialog;
    }
    public void setShowDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public IYesNoListener getYesNoListener() {
        return yesNoListener;
    }

    public void setYesNoListener(IYesNoListener yesNoListener) {
        this.yesNoListener = yesNoListener;
    }

    public String getCustomTag() {
        return tag;
    }

    /**
     * Sets the value handed to the listener callbacks; the firmware dialog replaces it with the
     * typed e-mail text when its button is pressed.
     */
    public void setCustomTag(String idForDialog) {
        this.tag = idForDialog;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public String getPosButtonLabel() {
        return posButtonLabel;
    }

    /**
     * Maps the enum onto the int types by position: ordinal 0 gives 1, which is
     * SINGLE_BUTTON_DIALOG, and ordinal 3 gives 4, which is FIRMWARE_DIALOG. The result therefore
     * depends on the enum declaring its constants in the same order as these values.
     */
    public void setDialogType(CustomDialogType customDialogType) {
        this.dialogType = customDialogType.ordinal() + 1;
    }

    public void setPosButtonLabel(String posButtonLabel) {
        this.posButtonLabel = posButtonLabel;
    }

    public String getNegButtonLabel() {
        return negButtonLabel;
    }

    public void setNegButtonLabel(String negButtonLabel) {
        this.negButtonLabel = negButtonLabel;
    }

    /**
     * Setters must be called before this, because onCreateDialog reads the fields when the
     * transaction runs. commitAllowingStateLoss lets the add go through even after the activity
     * has saved its state, in which case the addition may not be restored.
     */
    public void showCustomDialog(FragmentActivity fragmentActivity) {
        FragmentTransaction cft = fragmentActivity.getSupportFragmentManager()
                .beginTransaction();
        cft.add(this, "CustomDialogFragment");
        cft.commitAllowingStateLoss();
    }

    /**
     * Returns at once for a null activity; otherwise it removes this fragment with the same
     * state-loss allowance as showCustomDialog.
     */
    public void removeCustomDialogFragment(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null)
            return;
        FragmentTransaction cft = fragmentActivity.getSupportFragmentManager()
                .beginTransaction();
        cft.remove(this);
        cft.commitAllowingStateLoss();
    }

}

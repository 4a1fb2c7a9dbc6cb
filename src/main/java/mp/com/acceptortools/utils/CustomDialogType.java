/*
 * Dialog kinds a CustomDialogFragment accepts through CustomDialogBuilder.Builder.
 */
package mp.com.acceptortools.utils;

public enum CustomDialogType {
    SINGLE_BUTTON_DIALOG, DOUBLE_BUTTON_DIALOG, LICENSES_DIALOG,
    FIRMWARE_DIALOG, PTI_DIALOG;
}

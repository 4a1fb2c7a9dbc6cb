package mp.com.acceptortools.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mp.com.acceptortools.R;
import mp.com.acceptortools.model.SpinnerModel;
import mp.com.acceptortools.ui.fragment.CustomDialogFragment;

/**
 * Helpers shared by the screens: dialogs, hex text of acceptor answers, and the byte work of
 * the firmware file.
 */
public class Utility {

    /**
     * Two-button dialog: the positive button reports onYesCustomDialog, the negative one
     * onNoCustomDialog.
     */
    public static CustomDialogFragment createCustomAlertDialog(CustomDialogFragment.IYesNoListener listener,
                                                               String message, String title, String tag,
                                                               String posLabel, String negLabel) {
        return build(listener, CustomDialogType.DOUBLE_BUTTON_DIALOG, message, title, tag, posLabel, negLabel);
    }

    /**
     * Licenses dialog; its one button carries the negative label.
     */
    public static CustomDialogFragment createCustomAlertDialog(CustomDialogFragment.IYesNoListener listener,
                                                               String title, String okLabel, String tag) {
        return build(listener, CustomDialogType.LICENSES_DIALOG, null, title, tag, null, okLabel);
    }

    /**
     * Firmware request dialog with an e-mail field.
     */
    public static CustomDialogFragment createCustomAlertDialog(CustomDialogFragment.IYesNoListener listener,
                                                               String message, String email, String title,
                                                               String tag, String posLabel, String negLabel) {
        CustomDialogFragment dialog = build(listener, CustomDialogType.FIRMWARE_DIALOG, message, title, tag,
                posLabel, negLabel);
        dialog.setEmail(email);
        return dialog;
    }

    /**
     * Dialog choosing where a firmware file comes from.
     */
    public static CustomDialogFragment createCustomAlertDialogPTI(CustomDialogFragment.IYesNoListener listener,
                                                                  String message, String title, String tag,
                                                                  String posLabel, String negLabel) {
        return build(listener, CustomDialogType.PTI_DIALOG, message, title, tag, posLabel, negLabel);
    }

    private static CustomDialogFragment build(CustomDialogFragment.IYesNoListener listener, CustomDialogType type,
                                              String message, String title, String tag,
                                              String posLabel, String negLabel) {
        return new CustomDialogBuilder.Builder(listener, type).message(message).title(title).tag(tag)
                .positiveLabel(posLabel).negativeLabel(negLabel).build();
    }

    public static boolean isEmptyEditText(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * The interfaces in the order ConfigurationFragment.onItemSelected handles them.
     */
    public static SpinnerModel[] getCommandsList(Context context) {
        String[] labels = context.getResources().getStringArray(R.array.interfaces);
        SpinnerModel[] commands = new SpinnerModel[labels.length];
        for (int i = 0; i < labels.length; i++) {
            commands[i] = new SpinnerModel();
            commands[i].setCommand(labels[i]);
        }
        return commands;
    }

    /**
     * "03FD" gives {0x03, 0xFD}.
     */
    public static byte[] splitRawBluetoothMessage(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The two-digit groups of hex followed by one empty item: "AA" gives ["AA", ""].
     */
    public static List<String> splitString(String hex) {
        List<String> fields = new ArrayList<>();
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            fields.add(hex.substring(i, i + 2));
        }
        fields.add("");
        return fields;
    }

    /**
     * Four binary digits per hex digit, most significant first: "05" gives "00000101".
     */
    public static String hexToBinary(String hex) {
        StringBuilder binary = new StringBuilder();
        for (char c : hex.toCharArray()) {
            String bits = Integer.toBinaryString(Character.digit(c, 16));
            binary.append("0000".substring(bits.length())).append(bits);
        }
        return binary.toString();
    }

    /**
     * The bits of hexToBinary least significant first: "05" gives "10100000".
     */
    public static String hexBin(String hex) {
        return new StringBuilder(hexToBinary(hex)).reverse().toString();
    }

    public static boolean isHex(String text) {
        return text.matches("[0-9A-Fa-f]+");
    }

    /**
     * Shows the progress fragment over the screen's container, or takes it away.
     */
    public static void updateEmbeddedProgressDialog(FragmentActivity activity, boolean show, String tag,
                                                    CustomEmbeddedProgressDialogFragment dialog) {
        if (!show) {
            dialog.removeEmbeddedFragment(activity);
        } else if (!dialog.isAdded()) {
            dialog.addAsEmbeddedFragment(activity, R.id.fl_fragment_container, tag);
        }
    }

    /**
     * The file path behind a file URI, or the data column of a content URI (null when it has none).
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Consecutive chunks of size bytes; the last one is shorter when the length does not divide.
     */
    public static byte[][] split(byte[] bytes, int size) {
        byte[][] chunks = new byte[(bytes.length + size - 1) / size][];
        for (int i = 0; i < chunks.length; i++) {
            int start = i * size;
            chunks[i] = Arrays.copyOfRange(bytes, start, Math.min(start + size, bytes.length));
        }
        return chunks;
    }

    public static byte[] reverse(byte[] bytes) {
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }

    /**
     * Four bytes, most significant first.
     */
    public static byte[] uint2Bytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Two bytes, least significant first.
     */
    public static byte[] ushort2BytesLittle(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8)};
    }
}

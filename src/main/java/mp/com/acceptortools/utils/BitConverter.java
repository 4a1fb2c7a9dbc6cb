/*
 * Renders a slice of a byte array as uppercase hexadecimal text, two digits per byte, after
 * checking the array, the start index and the length.
 */
package mp.com.acceptortools.utils;

public class BitConverter {

    private static final String HEX_FORMAT = "%02X";

    public static String byteArrayToString(byte[] value, int startIndex,
                                           int length) {
        if (value == null)
            throw new IllegalArgumentException("byteArray");
        if (startIndex < 0 || startIndex >= value.length) {
            // An empty array read from index 0 yields an empty string
            if (startIndex == 0 && value.length == 0)
                return "";
            throw new IndexOutOfBoundsException(
                    "startIndex : Index was out of range. Must be non-negative and less than the size of the collection.");
        }
        if (length < 0)
            throw new IndexOutOfBoundsException(
                    "length : Value must be positive.");
        // Comparing against value.length - length keeps startIndex + length from overflowing;
        // start 3 with length 4 on 5 bytes fails, since 3 > 1.
        if (startIndex > value.length - length)
            throw new IllegalArgumentException(
                    "startIndex + length > value.Length");

        if (length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = startIndex; i < startIndex + length; i++) {
            // %02X on a byte prints its unsigned value, so {0x0A, (byte) 0xFF} gives "0AFF".
            builder.append(String.format(HEX_FORMAT, value[i]));
        }
        return builder.toString();
    }
}

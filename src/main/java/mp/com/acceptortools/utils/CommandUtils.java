package mp.com.acceptortools.utils;

/**
 * This class is used to create all the commands the app will need for
 * configuration. Right now there are several commands needed to configure the
 * device. Each command has it's on specific values to make up a variable byte
 * array for sending the correct commands to the acceptor.
 */
public class CommandUtils {

    private static final String CLASSTAG = CommandUtils.class.getSimpleName();

    /**
     * This string is a specific prefix used for every configuration command
     */
    public static final String CMD_PREFIX = "09F7F8";


    /**
     * This method achieves creating checksum for each byte command
     *
     * @param strParm command parameter
     * @return String hex byte content
     */

    public static String getChecksum(String strParm) {
        // Expects an even number of hex digits. An odd length throws
        // StringIndexOutOfBoundsException on the last pair.
        int len = strParm.length();
        byte[] myByte = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            myByte[i / 2] = (byte) ((Character.digit(strParm.charAt(i), 16) << 4) + Character
                    .digit(strParm.charAt(i + 1), 16));
        }
        int value = 0;
        for (int i = 0; i < myByte.length; i++) {
            value = value + (myByte[i] & 0xff);
        }
        value = value & 0xff;
        // Not zero-padded. "09F7F8" sums to 504, and 504 & 0xFF gives "F8", but a sum of 7 gives
        // "7".
        String tmp = Integer.toHexString(value);
        return tmp.toUpperCase();
    }

    /**
     * Returns PPD to binary from hex
     *
     * @param s string
     * @return String
     */
    public static String getPPDCount(String s) {

        return hexToBinary(s);
    }

    /**
     * Converts Hex to binary
     *
     * @param s hex string
     * @return binary string.
     */
    private static String hexToBinary(String s) {

        String bin = Integer.toBinaryString(Integer.parseInt(s, 16));
        // Reading the binary digits as a decimal number lets %08d pad them: "05" gives "101", then
        // "00000101". Above 0x3FF the digits exceed int and parseInt throws.
        return String.format("%08d", Integer.parseInt(bin));
    }

    public static String binaryToHex(String s) {

        // Uppercase with no padding: "00000101" gives "5".
        long l = Long.parseLong(s, 2);
        return String.format("%X", l);
    }
}

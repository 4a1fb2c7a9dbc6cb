/*
 * Decodes bytes from packets and device fields. It checks a packet's framing and checksum, turns a
 * make byte into a model name or a family test, and turns an interface byte into one of the
 * Constants interface labels. Every method is static and shares only the constant lookup tables,
 * so calls can come in any order.
 */
package mp.com.acceptortools.utils;

import com.google.common.primitives.Bytes;

import java.util.Arrays;

public final class ByteTools {
    private static final byte[] INVALID_MAKES = new byte[]{
            0x0E,
            0x0F
    };
    private static final byte[] UNSUPPORTED_MAKE = new byte[]{
            0x00,
            0x01,
            0x02,
            0x03,
            0x04,
            0x05,
            0x08,
            0x09,
            0x0A,
            0x0B,
            0x0D,
    };
    private static final String[] MAKE_NAME_LOOKUP_TABLE = new String[]{
            "Apex 5200 USA", //00
            "Apex 5400 USA", //01
            "Apex 5600 USA", //02
            "Apex 5200 Foreign", //03
            "Apex 5400 Foreign", //04
            "Apex 5600 Foreign", //05
            "Trilogy", //06
            "Trilogy", //07
            "Aqua", //08
            "Aqua", //09
            "Phoenix", //0A
            "Phoenix", //0B
            "Curve", //0C
            "Pro2", //0D
            "unused", //0E
            "unused", //0F
            "Apex 7200", //10
            "Apex 7400", //11
            "Apex 7600", //12
            "Apex 7200", //13
            "Apex 7400", //14
            "Apex 7600", //15
            "Spectra S4", //16
            "Spectra S6", //17
            "Spectra S4", //18
            "Spectra S6" //19
    };
    private ByteTools() {
    }

    /**
     * A packet passes only if it differs from packet0, has more than three bytes, starts with its
     * length minus one, has the negation of that byte second, and ends with the byte sum of all
     * earlier bytes. A five-byte packet needs 04, FC, one data byte, then the sum. The && order
     * reads packet[0] only after the length checks.
     */
    public static boolean isValidPacket(byte[] packet0, byte[] packet) {
        // The packet length is compared as a byte, like the length field in the packet
        return !Arrays.equals(packet0, packet) && packet.length != 0 && ((byte) packet.length > 3 && packet[0] == (byte) packet.length - 1) && packet[1] == (byte) (~packet[0] + 1) && packet[packet.length - 1] == calculateSumTo255(packet);
    }

    /**
     * Adds the first packet[0] bytes as signed values and keeps the low eight bits, which equals
     * the unsigned sum mod 256: 04 FC 01 02 gives 4 - 4 + 1 + 2 = 03. isValidPacket has already
     * matched packet[0] to length minus one, so the loop stops before the checksum byte.
     */
    private static byte calculateSumTo255(byte[] packet) {
        int sum = 0;
        for (int i = 0; i < packet[0]; i++) {
            sum += packet[i];
        }
        return (byte) sum;
    }

    public static String getMakeName(byte make) {
        if (Bytes.asList(UNSUPPORTED_MAKE).contains(make)) {
            return "Unsupported Device";
        } else if (Bytes.asList(INVALID_MAKES).contains(make)) {
            return "Invalid Device";
        } else {
            // Negative bytes fail this bound, so the table is never indexed with a negative value;
            // 0x16 reaches index 22, Spectra S4.
            boolean greaterThan7 = make >= 0x08;
            boolean lessThanLength = make < MAKE_NAME_LOOKUP_TABLE.length;
            if (greaterThan7 & lessThanLength) {
                return MAKE_NAME_LOOKUP_TABLE[make];
            }
        }
        return "Unknown Device";
    }

    public static String getInterface(byte interFaceValue) {
        // Only the single-bit values listed map to a label; a byte with several bits set, such as
        // 0x03, returns Special.
        switch (interFaceValue) {
            case (byte) 0x00:
                return Constants.INTERFACE_PULSE;
            case (byte) 0x01:
                return Constants.INTERFACE_1_5;
            case (byte) 0x02:
                return Constants.INTERFACE_1_20;
            case (byte) 0x04:
                return Constants.INTERFACE_AE_PULSE;
            case (byte) 0x08:
                return Constants.INTERFACE_RS232;
            case (byte) 0x10:
                return Constants.INTERFACE_MDB;
            case (byte) 0x20:
                return Constants.INTERFACE_PARALLEL;
            case (byte) 0x40:
                return Constants.INTERFACE_ENCCCTALK;
            default:
                return Constants.INTERFACE_SPECIAL;
        }
    }

    public static boolean isApexFamily(byte make) {
        return ((make >= -1 & make <= 5) | (make >= 16 & make <= 21));
    }

    public static boolean isSpectraFamily(byte make) {
        return make >= 0x16 && make <= 0x19;
    }

    public static boolean isTrilogyFamily(byte make) {
        return make == 6 | make == 7 | make == 12;
    }

    public static boolean isProgrammer(byte make) {
        return make == 9 | make == 13;
    }
}

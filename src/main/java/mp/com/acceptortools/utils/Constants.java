/*
 * Holds shared values for the app: handler message codes and bundle keys, protocol byte values,
 * serial port settings, interface labels, ready-made configuration command strings and a currency
 * sign map. Except FIRMWARE_REQUEST_URL and CMD, every field is static final; those two are
 * mutable statics, so any code can reassign them for the whole process.
 */
package mp.com.acceptortools.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Some important data constants for global use in the application.
 */
public class Constants {
    /** Message types sent from the Handler */
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Values continue from MESSAGE_STATE_CHANGE and stay distinct up to BLE_CONNECT = 7, so a
     * switch on the message type can tell them apart.
     */
    public static final int MESSAGE_WRITE = 2;
    public static final int MESSAGE_READ = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    public static final int BLE_SCAN = 6;
    public static final int BLE_CONNECT = 7;

    /** Key names received from the Handler */
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    /**
     * Held as int rather than byte because 0xAA through 0xFE exceed Byte.MAX_VALUE; a signed byte
     * must be masked with & 0xFF before it can equal these.
     */
    public static final int UNK = 0xFE;
    public static final int SER = 0xAB;
    public static final int DIP = 0xAD;
    public static final int NAK = 0xAC;
    public static final int ACK = 0xAA;
    public static final int BEACON = 0x7F;
    public static final int COMM_TIMEOUT = 1500;

    /**
     * Together these describe a 19200 baud, 8 data bit, no parity, one stop bit serial link.
     */
    public static final int BAUDRATE_19200 = 19200;
    public static final int PARITY_NONE = 0;
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;

    public static final String STORAGE_DIRECTORY = "storeage";

    public static final String HELP_URL = "http://www.vendor.example/support/faq";

    public static final String SHOP_URL = "http://shop.vendor.example";

    /**
     * Where latest-firmware requests are posted; not final, so a run can point it elsewhere.
     */
    public static String FIRMWARE_REQUEST_URL = "http://www.vendor.example/support/firmware-request";
    /**
     * Wake lock tag and bundle key
     */
    public static final String WAKE_LOCK = "wakeLockTag";
    public static final String CMD_LIST_KEY = "cmdList";


    public static final String API_REVISION = "1.3.0.0";
    /**
     * Serial Port Profile UUID
     */
    public static final String mUUID = "00001101-0000-1000-8000-00805f9b34fb";


    /**
     * These are the labels ByteTools.getInterface returns for each interface byte;
     * INTERFACE_SPECIAL covers any unlisted value.
     */
    public static final String INTERFACE_PULSE = "Pulse";
    public static final String INTERFACE_1_5 = "$1/5$ Credit Line";
    public static final String INTERFACE_1_20 = "$1/20$ Credit Line";
    public static final String INTERFACE_AE_PULSE = "Always Enabled Pulse";
    public static final String INTERFACE_RS232 = "RS-232";
    public static final String INTERFACE_MDB = "MDB";
    public static final String INTERFACE_PARALLEL = "Parallel";
    public static final String INTERFACE_ENCCCTALK = "Encrypted ccTalk";
    public static final String INTERFACE_SPECIAL = "Special";

    /***
     * Configuration commands
     */
    public static final String CMD_STANDARD_PLUSE_1_PPD = "09F7F8004100000FFF47";
    public static final String CMD_STANDARD_PLUSE_4_PPD = "09F7F8008400000FFF8A";
    public static final String CMD_ALWAYS_ENABLED_1_PPD = "09F7F8046500000FFF6F";
    public static final String CMD_ALWAYS_ENABLED_4_PPD = "09F7F8047F010111119F";
    public static final String CMD_RS_232_MODE = "09F7F8088100000FFF8F";
    public static final String CMD_MDB_MODE = "09F7F8108100000FFF97";
    public static final String CMD_PARALLEL_MODE = "09F7F8208100000FFFA7";
    public static final String CMD_600_BAUND_SERIAL = "09F7F8008000000FFF86";
    public static final String CMD_$1_$5_CREDIT_LINE = "09F7F8018100000FFF88";
    public static final String CMD_$1_$20_CREDIT_LINE = "09F7F8028100000FFF89";


    /**
     * Currency signs by country code
     */

    public static final Map<String, String> CurrencyMap = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                {
                    // Keys are three-letter codes matched exactly; get on any other key returns
                    // null, and put on the unmodifiable wrapper throws
                    // UnsupportedOperationException.
                    put("USA", "$");
                    put("VNM", "«");
                    put("JPN", "¥");
                    put("EUR", "€");
                    put("CHN", "¥");

                    put("AFG", "؋");
                }
            });

    /**
     * Copies the prefix reference at class initialisation; reassigning CMD later leaves
     * CommandUtils.CMD_PREFIX unchanged.
     */
    public static String CMD = CommandUtils.CMD_PREFIX;

    public static final String CMD_ENCRYPTED_TALK = "09F7F8408000000FFFC6"; // Encrypted ccTalk
    public static final String Test_CMD_ALWAYS_ENABLED_100_PPD = "09F7F804100010200008E"; // Test
    public static final String Test_CMD_ALWAYS_ENABLED_76_PPD = "09F7F80476010111118E"; // Always enabled test command

    /**
     * The private constructor keeps the class a holder of static values only.
     */
    private Constants() {
    }
}

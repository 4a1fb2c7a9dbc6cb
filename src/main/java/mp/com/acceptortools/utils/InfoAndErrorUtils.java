/*
 * Translates acceptor codes into text and resources: model codes to device names, product type
 * names to model codes, a make byte to a drawable, and error bit positions in groups A, B and C to
 * bullet-prefixed messages. Each method is a static switch or comparison with no shared state.
 * Unmatched input gives null, except in getAcceptorImage, which always returns one of four
 * drawables.
 */
package mp.com.acceptortools.utils;

import androidx.annotation.Nullable;

import mp.com.acceptortools.R;

/**
 * This utility has methods that return strings containing information or
 * errors for user alerts and diagnostics on acceptors.
 */


public class InfoAndErrorUtils {
    private static final String CLASSTAG = InfoAndErrorUtils.class.getSimpleName();

    /**
     * A static method to return type of device.
     *
     * @return String
     **/
    @Nullable
    public static String getDeviceType(String modelNumber) {
        // Codes must be two uppercase hex characters as in the case labels, so "0c" or "C" gives
        // null, and a null modelNumber throws NullPointerException from the string switch.
        String deviceName = null;
        switch (modelNumber) {
            // USA and foreign codes of one model share a name: "00" and "03" both give Apex 5200.
            case "00":
            case "03":
                deviceName = "Apex 5200";
                break;
            case "01":
            case "04":
                deviceName = "Apex 5400";
                break;
            case "02":
            case "05":
                deviceName = "Apex 5600";
                break;
            case "06":
            case "07":
                deviceName = "Trilogy";
                break;
            case "0C":
                deviceName = "Curve USA";
                break;
            case "10":
            case "13":
                deviceName = "Apex 7200";
                break;
            case "11":
            case "14":
                deviceName = "Apex 7400";
                break;
            case "12":
            case "15":
                deviceName = "Apex 7600";
                break;
            // Codes 0x16 to 0x19 are the ones ByteTools.isSpectraFamily accepts.
            case "16":
            case "18":
                deviceName = "Apex S400";
                break;
            case "17":
            case "19":
                deviceName = "Apex S600";
                break;
        }
        // Codes such as "08" to "0B", "0D" and any other unlisted value fall through every case
        // and return null.
        return deviceName;
    }

    /**
     * A static method to return type of image based on deviceType.
     *
     * @return drawable resource id
     **/
    public static int getAcceptorImage(byte deviceType) {
        // Checks run in order: Spectra (0x16 to 0x19), then Trilogy (0x06, 0x07, 0x0C), then a
        // split at 0x05. So 0x0C gives the Trilogy image, 0x03 gives apex_5000, and 0x09 or 0x10
        // give apex_7000.
        if (ByteTools.isSpectraFamily(deviceType)) {
            return R.drawable.spectra;
        } else if (ByteTools.isTrilogyFamily(deviceType)) {
            return R.drawable.trilogy_stackerless;
        } else {
            // Negative bytes, 0x80 and above read unsigned, are also <= 0x05 and get apex_5000.
            return deviceType <= 0x05 ? R.drawable.apex_5000 : R.drawable.apex_7000;
        }
    }

    /**
     * Method to return the model code for a PDB product type
     *
     * @param productType product type name
     * @return code
     */
    @Nullable
    public static String getDictionaryPDB(String productType) {
        // Maps a product type name to the model code getDeviceType reads, covering codes 00 to 07
        // and 0C: "FOR_54" gives "04", which getDeviceType turns into Apex 5400. Unlisted names
        // give null.
        String code = null;

        switch (productType) {

            // Each code is a hex index into the ByteTools make name table, e.g. "FOR_52" is 03,
            // Apex 5200 Foreign.
            case "USA_52":
                code = "00";
                break;

            case "USA_54":
                code = "01";
                break;


            case "USA_56":
                code = "02";
                break;

            case "FOR_52":
                code = "03";
                break;

            case "FOR_54":
                code = "04";
                break;

            case "FOR_56":
                code = "05";
                break;
            case "ALL_T5":
                code = "06";
                break;
            case "SPC_T5":
                code = "07";
                break;
            case "ALL_CV":
                code = "0C";
                break;

        }


        return code;
    }

    /**
     * The same mapping for codes 10 to 19, e.g. "USA_S6" gives "17"; unlisted names return null.
     */
    public static String getDictionaryPTI(String productTypes) {
        String code = null;

        switch (productTypes) {
            // Codes 10 to 15 are the range ByteTools.isApexFamily accepts above 0x0F; 16 to 19 are
            // the Spectra range.
            case "USA_72":
                code = "10";
                break;
            case "USA_74":
                code = "11";
                break;
            case "USA_76":
                code = "12";
                break;

            case "FOR_72":
                code = "13";
                break;

            case "FOR_74":
                code = "14";
                break;

            case "FOR_76":
                code = "15";
                break;
            case "USA_S4":
                code = "16";
                break;
            case "USA_S6":
                code = "17";
                break;
            case "FOR_S4":
                code = "18";
                break;

            case "FOR_S6":
                code = "19";
                break;

        }
        return code;
    }

    /**
     * Method to return the model code for any product type
     *
     * @param productType product type name
     * @return code
     */
    @Nullable
    public static String dictionaryAcceptorsModel(String productType) {
        // Combines both tables: for each name that getDictionaryPDB or getDictionaryPTI knows, it
        // returns that table's code, so "ALL_CV" gives "0C" and "FOR_72" gives "13".
        String code = null;

        switch (productType) {

            case "USA_52":
                code = "00";
                break;

            case "USA_54":
                code = "01";
                break;


            case "USA_56":
                code = "02";
                break;

            case "FOR_52":
                code = "03";
                break;

            case "FOR_54":
                code = "04";
                break;

            case "FOR_56":
                code = "05";
                break;
            case "ALL_T5":
                code = "06";
                break;
            case "SPC_T5":
                code = "07";
                break;
            case "ALL_CV":
                code = "0C";
                break;

            // From here the cases repeat getDictionaryPTI; a name added to either table needs
            // adding here too to keep the results equal.
            case "USA_72":
                code = "10";
                break;
            case "USA_74":
                code = "11";
                break;
            case "USA_76":
                code = "12";
                break;
            case "FOR_72":
                code = "13";
                break;
            case "FOR_74":
                code = "14";
                break;
            case "FOR_76":
                code = "15";
                break;
            case "USA_S4":
                code = "16";
                break;
            case "USA_S6":
                code = "17";
                break;
            case "FOR_S4":
                code = "18";
                break;
            case "FOR_S6":
                code = "19";
                break;
        }
        return code;
    }

    /*
    Error text for a bit of error group A
     */
    public static String getAError(int value) {
        // value is a bit position 0 to 7 of group A; each maps to one sensor message, and any
        // other value returns null.
        String error = null;
        switch (value) {
            case 0:
                error = "● Right Front ID Sensor is Blocked";
                break;
            case 1:
                error = "● Left Front IR Sensor is Blocked";
                break;
            case 2:
                error = "● Optical Anti-Stringing is Blocked";
                break;
            case 3:
                error = "● Left Blue Sensor is Blocked";
                break;
            case 4:
                error = "● Rear Sensor Optic is Blocked";
                break;
            case 5:
                error = "● Right Blue Sensor is Blocked";
                break;
            case 6:
                error = "● Upper Reflective Sensor is Blocked";
                break;
            case 7:
                error = "● Start Sensors (Left and Right Skew) are Blocked";
                break;
        }
        return error;
    }

    /*
    Error text for a bit of error group B
     */
    public static String getBError(int value) {
        // Same layout for group B: bit 1 is an acceptor jam and bit 7 means the acceptor just
        // powered up; values outside 0 to 7 give null.
        String error = null;
        switch (value) {
            case 0:
                error = "● Acceptor motor has failed";
                break;
            case 1:
                error = "● Acceptor is jammed";
                break;
            case 2:
                error = "● Stacker is missing";
                break;
            case 3:
                error = "● Stacker is full";
                break;
            case 4:
                error = "● Stacker sensor error";
                break;
            case 5:
                error = "● Acceptor disabled by host";
                break;
            case 6:
                error = "● Stacker is jammed";
                break;
            case 7:
                error = "● Acceptor just powered up!";
                break;
        }
        return error;
    }

    /*
    Error text for a bit of error group C
     */
    public static String getCError(int value) {
        // Group C uses only bits 0 to 2 for memory failures; bits 3 to 7 all return the same Not
        // used text.
        String error = null;
        switch (value) {
            case 0:
                error = "● RAM failure";
                break;
            case 1:
                error = "● EEPROM failure";
                break;
            case 2:
                error = "● Flash Memory checksum failure";
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                error = "● Not used";
                break;
        }
        return error;
    }
}

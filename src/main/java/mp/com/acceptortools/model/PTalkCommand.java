/*
 * Defines the byte codes of a command protocol as nested enums: command opcodes, reply and
 * calibration codes, event and error flags, and configuration options. Every enum keeps one value
 * fixed by its constructor and returns it from getValue. None has mutable state or maps a raw byte
 * back to a constant, so callers compare values themselves, as Packet does after masking with
 * 0xFF.
 */
package mp.com.acceptortools.model;

public class PTalkCommand {
    public enum StackTypes {
        STACKER_LESS((byte)0x00), STACKER((byte)0x01);

        private final byte valueStackTypes;

        StackTypes(byte valueStackTypes) {
            this.valueStackTypes = valueStackTypes;
        }

        public byte getValue() {
            return valueStackTypes;
        }
    }

    /**
     * Unlike the other enums, these values are chars, so UNIT_NOT_FOUND reads back as 128 rather
     * than the -128 that (byte)0x80 gives elsewhere. Each value except NONE is a single bit, so
     * several events can be ORed into one mask and tested with AND.
     */
    public enum PTIEvents {
        NONE((char)0x00), UNIT_FOUND((char)0x01), FLASH_REQUEST_ACCEPTED((char)0x02),
        FLASH_COMPLETE_SUCCESS((char)0x04), FLASH_CHECKSUM_OK((char)0x08),
        FLASH_REQUEST_DENIED((char) 0x10), FLASH_COMPLETE_FAILURE((char)0x20),
        FLASH_CHECKSUM_FAILURE((char)0x40), UNIT_NOT_FOUND((char) 0x80);

        private final char valuePTIEvents;

        PTIEvents(char valuePTIEvents) {
            this.valuePTIEvents = valuePTIEvents;
        }

        public char getValue() {
            return valuePTIEvents;
        }
    }

    /**
     * Each error except NONE uses its own low bit (0x01 to 0x10), so several can be combined in
     * one byte.
     */
    public enum PTIErrors {
        NONE((byte) 0x0), COMM_FAILURE((byte) 0x01),
        FIRMWARE_MAKE_MISMATCH((byte) 0x02), FIRMWARE_MODEL_MISMATCH((byte) 0x04),
        FLASH_TIME_OUT((byte) 0x08), DIPS_WITCHES_SET((byte) 0x10);

        private final byte valuePTIErr;

        PTIErrors(byte valuePTIErr) {
            this.valuePTIErr = valuePTIErr;
        }

        public byte getValue() {
            return valuePTIErr;
        }
    }

    /**
     * The eight errors fill all eight bits of a byte, so STARTS_SENSORS is -128 as a byte and must
     * be masked with 0xFF before an int comparison against 0x80.
     */
    public enum OpticalErrors {
        NONE((byte) 0x00), RIGHT_FRONT_IR((byte) 0x01), LEFT_FRONT_IR((byte)0x02),
        OAS((byte) 0x04), LEFT_BLUE((byte) 0x08), REAR_SENSOR((byte) 0x10),
        RIGHT_BLUE((byte) 0x20), UPPER_REFLECTIVE((byte) 0x40),
        STARTS_SENSORS((byte)0x80);

        private final byte valueOpticalErr;

        OpticalErrors(byte valueOpticalErr) {
            this.valueOpticalErr = valueOpticalErr;
        }

        public byte getValue() {
            return valueOpticalErr;
        }
    }

    /**
     * The four security levels all carry 0x00 and only NONE differs (0xFE, which is -2 as a signed
     * byte), so getValue alone cannot tell the levels apart.
     */
    public enum NoteSecurity {
        LOW_ALL((byte)0x00), HIGH_ALL((byte)0x00),
        LOW_LU((byte)0x00), HIGH_LU((byte)0x00),
        NONE((byte)0xFE);

        private final byte valueNoteSecurity;

        NoteSecurity(byte valueNoteSecurity) {
            this.valueNoteSecurity = valueNoteSecurity;
        }

        public byte getValue() {
            return valueNoteSecurity;
        }
    }

    public enum HostMachine {
        NONE((byte)0x00);

        private final byte valueHostMachine;

        HostMachine(byte valueHostMachine) {
            this.valueHostMachine = valueHostMachine;
        }

        public byte getValue() {
            return valueHostMachine;
        }
    }

    /**
     * The values up to SPECIAL1 are single bits, but SPECIAL2 (0x90), SIGMA (0xA0),
     * MULTIPULSE_STANDARD (0xF1) and NONE (0xFE) set several bits. They must be compared as whole
     * values, since 0x90 & 0x80 is nonzero and a bit test for SPECIAL1 would also match SPECIAL2
     * and SIGMA.
     */
    public enum HostInterfaces {
        PULSE_AND_MARS600((byte) 0x00), CREDIT_LINE_15((byte) 0x01),
        CREDIT_LINE_120((byte)0x02), ALWAYS_ENABLED((byte) 0x04),
        RS232((byte)0x08), MDB((byte) 0x10),
        PARALLEL((byte) 0x20), ENCRYPTED_CC_TALK((byte) 0x40),
        SPECIAL1((byte) 0x80), SPECIAL2((byte) 0x90),
        SIGMA((byte) 0xA0), MULTIPULSE_STANDARD((byte)0xF1),
        NONE((byte)0xFE);

        private final byte valueIhost;

        HostInterfaces(byte valueIhost) {
            this.valueIhost = valueIhost;
        }

        public byte getValue() {
            return valueIhost;
        }
    }

    /**
     * Eight single-bit flags fill one byte; for example, ACCEPTOR_JAMMED together with
     * STACKER_FULL is 0x02 | 0x08 = 0x0A.
     */
    public enum GeneralErrors {
        NONE((byte) 0x00), ACCEPTOR_MOTOR_FAILURE((byte)0x01),
        ACCEPTOR_JAMMED((byte)0x02), STACKER_MISSING((byte)0x04),
        STACKER_FULL((byte)0x08), STACKER_SENSOR_ERROR((byte)0x10),
        ACCEPTOR_DISABLED((byte)0x20), STACKER_JAMMED((byte)0x40),
        ACCEPTOR_PUP((byte)0x80);

        private final byte valueGeneralErr;

        GeneralErrors(byte valueGeneralErr) {
            this.valueGeneralErr = valueGeneralErr;
        }

        public byte getValue() {
            return valueGeneralErr;
        }
    }

    /**
     * Only the three low bits are used, so any combination of these errors lies between 0x00 and
     * 0x07.
     */
    public enum FatalErrors {
        NONE((byte) 0x00), RAM_FAILURE((byte)0x01),
        EE_PROM_FAILURE((byte)0x02),
        FLASH_CHECKSUM_FAILURE((byte)0x04);

        private final byte valueFatalErr;

        FatalErrors(byte valueFatalErr) {
            this.valueFatalErr = valueFatalErr;
        }

        public byte getValue() {
            return valueFatalErr;
        }
    }

    /**
     * These constants use the same bit positions as Dips; for example, FOUR_WAY_ACCEPTANCE and
     * FIVE are both 0x10.
     */
    public enum DipSettings {
        NONE((byte) 0x00), BILL_ONE((byte)0x01),
        BILL_TWO((byte)0x02), BILL_THREE((byte)0x04),
        BILL_FOUR((byte)0x08), FOUR_WAY_ACCEPTANCE((byte)0x10),
        ALWAYS_ENABLED((byte)0x20), FOUR_PULSES_PER_DOLLER((byte)0x40),
        FAST_PULSE((byte)0x80);

        private final byte valueDipSettings;

        DipSettings(byte valueDipSettings) {
            this.valueDipSettings = valueDipSettings;
        }

        public byte getValue() {
            return valueDipSettings;
        }
    }

    /**
     * ONE to EIGHT map switch positions onto bits 0 to 7, so switch n is 1 << (n - 1); EIGHT is
     * 0x80, which is -128 as a byte.
     */
    public enum Dips {
        NONE((byte) 0x00), ONE((byte)0x01),
        TWO((byte)0x02), THREE((byte)0x04),
        FOUR((byte)0x08), FIVE((byte)0x10),
        SIX((byte)0x20), SEVEN((byte)0x40),
        EIGHT((byte)0x80);

        private final byte valueDips;

        Dips(byte valueDips) {
            this.valueDips = valueDips;
        }

        public byte getValue() {
            return valueDips;
        }
    }

    /**
     * Packet(Code) starts a payload with one of these bytes. CLR, SER, NAK and several others are
     * all 0x00, so a received 0x00 cannot be matched to a single constant. ACK (0xAA) and TIMEOUT
     * (0xFF) are -86 and -1 as signed bytes.
     */
    public enum Code {
        CLR((byte)0x00), ACK((byte)0xAA), SER((byte)0x00), NAK((byte)0x00), TIMEOUT((byte)0xFF),
        DIP((byte)0xAD), REQUEST_CHECKSUM((byte)0xA2), REQUEST_STATUS((byte)0xB5),
        REQUEST_FLASH((byte)0xA6), REQUEST_CONFIG_READ((byte)0xF9), REQUEST_STATUS_SCREEN((byte)0xD0),
        REQUEST_MULTIPULSE_CONFIG((byte)0x00), REQUEST_SERIAL_NUMBER((byte)0x3E),
        REQUEST_BILL_NAMES((byte)0x40), DO_FLASH((byte)0xA1),
        DO_MOTOR((byte)0x51), DO_SEND_EE_PROM_DATA((byte) 0x32),
        DO_ENTER_FILE_NAME((byte)0x3D), DO_ENTER_SERIAL_NUMBER((byte)0x3F),
        DO_CONFIGURE((byte) 0xF8), DO_MULTIPULSE_CONFIG((byte)0xD2),
        DATA_COLLECTION_RAW_SENSORS((byte) 0x54), DATA_COLLECTION_MODE((byte)0x00),
        DATA_COLLECTION_CAL_POINTS((byte)0x00), DATA_COLLECTION_WITH_DEBUG((byte)0x44),
        DATA_COLLECTION_EXIT((byte)0x77), CALIBRATE_OAS((byte)0x96),
        CALIBRATE_NOTE_PRESENT_PUNCH((byte)0x00), CALIBRATE_CB_REMOVED((byte)0x00),
        CALIBRATE_IR_BLUE_TRANSMISSIVE((byte)0x00), CALIBRATE_IR_REFLECTIVE((byte)0x00),
        CALIBRATE_BLUE_REFLECTIVE((byte)0x00), CALIBRATE_MONITOR_VOLTAGES((byte)0x00),
        STACKER_OR_STACKERLESS((byte)0x9E), CALIBRATE_CURVE_LEVER((byte)0x000),
        REQUEST_BEZEL_REV_LEV((byte)0x49), DO_BEZEL_UPDATE((byte)0x52);

        private final byte valueCode;

        private Code(byte valueCode) {
            this.valueCode = valueCode;
        }

        public byte getValue() {
            return valueCode;
        }
    }

    /**
     * NAK here is 0xAC while Code.NAK is 0x00, so the two enums are not interchangeable.
     * BEZEL_DONE is the 0xBB that Packet.isBezelUpdateDone checks for, and most of the overflow
     * codes share 0x00.
     */
    public enum CalCodes {
        ACK((byte)0xAA), NAK((byte)0xAC), BEZEL_DONE((byte)0xBB),
        TIME_OUT((byte)0xFF), NOTER_TOOL_OW((byte)0x10),
        OAS2_PAPER_STILL_PRESENT((byte)0x20), OVER_TACH((byte)0x00),
        ScanFlagNotSet((byte)0x00), LIGainOverflow((byte)0x00),
        RIGainOverflow((byte)0x00), RightSkewOverflow((byte)0x00),
        LeftSkewOverflow((byte)0x00), RVGainOverflow((byte)0x00),
        LVGainOverflow((byte)0x00), TIGainOverflow((byte)0x00),
        BIGainOverflow((byte)0x00), TVGainOverflow((byte)0x00),
        BVGainOverflow((byte)0x00), SensorError((byte)0x40);

        private final byte valueCalCodes;

        private CalCodes(byte valueCalCodes) {
            this.valueCalCodes = valueCalCodes;
        }

        public byte getValue() {
            return valueCalCodes;
        }
    }

    /**
     * FLASHING and SOLID_ON are 0 and 1, and NONE reuses 0xFE, the same NONE value as NoteSecurity
     * and HostInterfaces.
     */
    public enum Bezel {
        FLASHING((byte)0x00), SOLID_ON((byte)0x01), NONE((byte)0xFE);

        private final byte valueBezel;

        private Bezel(byte valueBezel) {
            this.valueBezel = valueBezel;
        }

        public byte getValue() {
            return valueBezel;
        }
    }
}

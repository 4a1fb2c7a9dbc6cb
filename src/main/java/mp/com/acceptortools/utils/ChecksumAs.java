package mp.com.acceptortools.utils;

public class ChecksumAs {


    /**
     * Java does not have an unsigned byte type. Therefore all values need to be maintained as ints when outputting
     * in hex, etc.
     * Given a byte array, create an additive checksum of its bytes and return a copy with the checksum appended.
     *
     * @param data byte array message to be checksummed by addition method.
     * @return byte array
     */
    public static byte[] additive8bit(byte[] data) {
        // The extra slot holds the checksum byte.
        byte[] temp = new byte[data.length + 1];
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
            temp[i] = data[i];
        }
        // Keeps the low 8 bits of the signed sum: {0x7F, 0x02} sums to 129 and appends 0x81.
        temp[data.length ] = (byte) sum;
        return temp;
    }


    /**
     * Utilize the static method to create a sum check byte and verify case with original checksum.
     *
     * @param data Byte array with checksum as last byte in array
     * @return boolean
     */
    public static boolean verify8bitAdditive(byte[] data) {
        //remove last element of checksum in data
        byte[] temp = new byte[data.length-1];
        // Needs at least one byte, because an empty array throws NegativeArraySizeException above.
        // A one-byte array passes only if that byte is 0.
        System.arraycopy( data, 0, temp, 0, temp.length);
        // recompute checksum byte
        byte[] check = additive8bit(temp);
        return check[ check.length -1] == data[data.length-1];
    }

}

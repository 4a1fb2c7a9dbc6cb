/*
 * Builds and unpacks frames as a growable list of bytes. A payload starts from a Code or raw bytes
 * and can be extended with Prepend or Pad. Package then adds a length byte and its negation, and
 * replaces the contents with the result of ChecksumAs.additive8bit. ExtractResponse strips that
 * framing from a received packet.
 */
package mp.com.acceptortools.model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import mp.com.acceptortools.utils.ChecksumAs;
import mp.com.acceptortools.utils.Constants;

public class Packet extends ArrayList<Byte> implements Cloneable {

    private boolean isPadded;

    public boolean isPadded() {
        return isPadded;
    }

    public void setPadded(boolean padded) {
        isPadded = padded;
    }

    public Packet(PTalkCommand.Code code) {
        this.add(code);
    }

    public Packet(byte[] bytes) {
        for (int i = 0; i <= bytes.length - 1; i++){
            super.add(bytes[i]);
        }
    }

    public Packet() {
    }

    @Override
    public Object clone() {
        Packet cloned =  new Packet();
        for (Byte el : this){
            cloned.add(el);
        }
        return cloned;
    }

    public void add(PTalkCommand.Code code) { super.add(code.getValue()); }

    /**
     * Single-byte ACK, NAK or SER packets are returned unchanged. Any other packet loses its two
     * header bytes and its last byte, plus one more trailing byte when padded; for example, a
     * padded 6-byte frame leaves 2 bytes.
     */
    Packet ExtractResponse(){
        if (!this.isAck() && !this.isNak() && !this.isSer()) {
            super.remove(0);
            super.remove(0);
            super.remove(this.size() - 1);
            if (isPadded)
                super.remove(this.size() - 1);
        }
        return this;
    }

    /**
     * Strips without the single-byte checks, so fewer than three bytes throws
     * IndexOutOfBoundsException.
     */
    Packet ExtractResponse(String command){
            super.remove(0);
            super.remove(0);
            super.remove(this.size() - 1);
            if (isPadded)
                super.remove(this.size() - 1);
        return this;
    }

    private byte[] getBytes(String command) throws UnsupportedEncodingException {
        return command.getBytes("US-ASCII");
    }

    public byte[] getBytes(){
        byte[] pack = new byte[this.size()];
        try {
            for (int i = 0; i < this.size(); i++)
            {
                pack[i] = this.get(i);
            }
        }
        catch (ArrayIndexOutOfBoundsException exc) {
            exc.printStackTrace();
        }
        return pack;
    }

    /**
     * Masking with 0xFF turns the signed byte into 0 to 255, so 0xAA stored as -86 compares as
     * 170.
     */
    public boolean isAck() {return this.size() == 1 && (this.get(0) & 0xFF) == Constants.ACK;}
    public boolean isBezelUpdateDone() {return this.size() == 1 && (this.get(0) & 0xFF) == 0xBB; }
    public boolean isNak() { return this.size() == 1 && (this.get(0) & 0xFF) == Constants.NAK;}
    boolean isSer() { return this.size() == 1 && (this.get(0) & 0xFF) == Constants.SER;}

    public synchronized Packet Package() {
        // The length counts the payload plus the two header bytes; a 3-byte payload gives 5.
        byte full_length = (byte)(this.size() + 2);
        this.add(0, full_length);
        // (~L)+1 equals -L, so the two header bytes sum to zero mod 256; 5 yields 0xFB.
        this.add(1, (byte)((~full_length) + 1));
        byte[] add8bit = ChecksumAs.additive8bit(this.getBytes());
        this.clear();
        for (byte by : add8bit){
            this.add(by);
        }
        return this;
    }

    void Pad() {
        this.add(PTalkCommand.Code.CLR);
        this.isPadded = true;
    }

    public void Prepend(byte b) { this.add(0, b); }

    public void Prepend(PTalkCommand.Code[] cmd) {
        for (int i = cmd.length - 1; i >= 0; i--) {
            this.add(0, cmd[i].getValue());
        }
    }

    public void Prepend(PTalkCommand.Code cmd) { this.add(0, cmd.getValue()); }

    public void Prepend(byte[] cmd) {
        // Inserting each byte at index 0 while walking forwards reverses the input: {1,2,3} leaves
        // 3,2,1 at the front.
        for (int i = 0; i < cmd.length; i++) {
            this.add(0, cmd[i]);
        }
    }

    @Override
    public String toString() {
        byte[] bytes = getBytes();
        StringBuilder buffer = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Prints each byte as two uppercase hex digits and a space, so {5,-5} gives "05 FB ".
            buffer.append(String.format("%02X ", bytes[i] & 255));
        }
        return buffer.toString();
    }

}

package mp.com.acceptortools.model;

/**
 * A Bluetooth dongle as stored in the "dongles" table: its address, the nickname and PIN the user
 * gave it, and the name it was last seen broadcasting.
 */
public class BluestreamDongle {

    private long mId;
    private String mAddress;
    private String mNickName;
    private String mPin;
    private String mBroadcastName;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public String getPin() {
        return mPin;
    }

    public void setPin(String pin) {
        mPin = pin;
    }

    public String getBroadcastName() {
        return mBroadcastName;
    }

    public void setBroadcastName(String broadcastName) {
        mBroadcastName = broadcastName;
    }
}

/*
 * Stand-in for the bill acceptor, a device that is not rebuilt here. It sits on the far side of
 * the RFCOMM socket under Robolectric and answers the frames the app builds with
 * Packet.Package(): [len][-len][payload][sum of all previous bytes]. A frame that fails any of
 * these checks is answered with AC (NAK). Its settings and stored configuration outlive a
 * reconnect.
 */
package mp.com.acceptortools.stubs;

import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AcceptorStandIn {
    private static final byte ACK = (byte) 0xAA;
    private static final byte NAK = (byte) 0xAC;
    private static final Map<String, AcceptorStandIn> ACCEPTORS = new ConcurrentHashMap<>();

    private final boolean isV2;
    private final byte make;
    private final String iso;
    private final String revision;
    private final String firmware;
    private final byte[] errorFlags;
    /** Switch bits, switch One lowest; null while every switch is off. */
    public volatile Integer dipSwitches;
    public volatile boolean refusesConfiguration;
    /** Takes firmware packets without answering them, as an acceptor that stopped responding. */
    public volatile boolean ignoresPackets;
    /** Firmware packets received, resends included. */
    public volatile int packets;
    /** Interface, pulses per dollar, bezel, security/direction, bills high, bills low. */
    public volatile byte[] configuration = {0x00, 0x01, 0x00, 0x00, 0x0F, (byte) 0xFF};
    private boolean flashWhole;
    private OutputStream toApp;

    public AcceptorStandIn(boolean isV2, int make, String iso, String revision, String firmware,
                           int... errorFlags) {
        this.isV2 = isV2;
        this.make = (byte) make;
        this.iso = iso;
        this.revision = revision;
        this.firmware = firmware;
        this.errorFlags = errorFlags.length == 3
                ? new byte[]{(byte) errorFlags[0], (byte) errorFlags[1], (byte) errorFlags[2]} : new byte[3];
    }

    /** Makes this acceptor the one that answers sockets opened to address. */
    public AcceptorStandIn at(String address) {
        ACCEPTORS.put(address, this);
        return this;
    }

    static void serve(String address, BluetoothSocket socket) {
        AcceptorStandIn acceptor = ACCEPTORS.get(address);
        if (acceptor != null) {
            acceptor.attach(Shadow.extract(socket));
        } else {
            // No acceptor is switched on at that address: the socket is closed, so connecting fails.
            ((ShadowBluetoothSocket) Shadow.extract(socket)).setConnectException(new IOException("no acceptor at " + address));
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized void attach(ShadowBluetoothSocket socket) {
        dropLink();
        toApp = socket.getInputStreamFeeder();
        InputStream fromApp = socket.getOutputStreamSink();
        OutputStream link = toApp;
        Thread thread = new Thread(() -> readFrames(fromApp, link), "acceptor-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Ends the current link, as an acceptor switched off would: the app reads the end of stream. */
    public synchronized void dropLink() {
        if (toApp != null) {
            try {
                toApp.close();
            } catch (IOException ignored) {
            }
            toApp = null;
        }
    }

    private void readFrames(InputStream in, OutputStream link) {
        while (true) {
            synchronized (this) {
                if (toApp != link) {
                    return;
                }
            }
            try {
                int length = in.read();
                if (length < 0) {
                    return;
                }
                byte[] frame = new byte[length + 1];
                frame[0] = (byte) length;
                int read = 1;
                while (read < frame.length) {
                    int count = in.read(frame, read, frame.length - read);
                    if (count < 0) {
                        return;
                    }
                    read += count;
                }
                byte[] answer = answer(frame);
                synchronized (this) {
                    if (toApp == link) {
                        link.write(answer);
                        link.flush();
                    }
                }
            } catch (IOException e) {
                // The pipe reports a finished writer thread until the app writes again.
                sleep();
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized byte[] answer(byte[] frame) {
        byte opcode = frame.length > 3 ? frame[2] : 0;
        boolean whole = frame.length > 3 && frame[1] == (byte) -frame[0]
                && frame[frame.length - 1] == sum(frame, frame.length - 1);
        if (opcode == (byte) 0xA1) {
            flashWhole &= whole;
        }
        if (!whole) {
            return new byte[]{NAK};
        }
        switch (opcode) {
            case (byte) 0xB5:
                return status();
            case (byte) 0xF9:
                if (refusesConfiguration) {
                    return new byte[]{NAK};
                }
                if (dipSwitches != null) {
                    return frame(new byte[]{(byte) 0xAD, (byte) (int) dipSwitches});
                }
                byte[] config = Arrays.copyOf(configuration, 7);
                return frame(config);
            case (byte) 0xF8:
                if (refusesConfiguration || frame.length != 10) {
                    return new byte[]{NAK};
                }
                configuration = Arrays.copyOfRange(frame, 3, 9);
                return new byte[]{ACK};
            case (byte) 0xA6:
                flashWhole = true;
                return new byte[]{frame[frame.length - 2] == make ? ACK : NAK};
            case (byte) 0xA1:
                packets++;
                return ignoresPackets ? new byte[0] : new byte[]{ACK};
            case (byte) 0xA2:
                return new byte[]{flashWhole ? ACK : NAK};
            default:
                return new byte[]{NAK};
        }
    }

    private byte[] status() {
        byte[] body = new byte[isV2 ? 46 : 12];
        int i = 0;
        if (isV2) {
            i += 2; // two bytes the app skips
        }
        System.arraycopy(errorFlags, 0, body, i, 3);
        i += 3;
        i = put(body, i, revision, 4);
        i = put(body, i, iso, 3);
        body[i++] = make;
        body[i++] = 0x01; // type byte
        if (isV2) {
            put(body, i, String.format("%-16s", firmware), 16);
        }
        return frame(body);
    }

    private static int put(byte[] body, int at, String text, int length) {
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, body, at, length);
        return at + length;
    }

    /** [len][-len][body][sum], with len counting body and the two length bytes. */
    private static byte[] frame(byte[] body) {
        byte[] frame = new byte[body.length + 3];
        frame[0] = (byte) (body.length + 2);
        frame[1] = (byte) -frame[0];
        System.arraycopy(body, 0, frame, 2, body.length);
        frame[frame.length - 1] = sum(frame, frame.length - 1);
        return frame;
    }

    private static byte sum(byte[] bytes, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += bytes[i];
        }
        return (byte) sum;
    }
}

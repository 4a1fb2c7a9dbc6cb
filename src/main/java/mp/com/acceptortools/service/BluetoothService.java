/*
 * Runs the client side of one Bluetooth RFCOMM link and reports to whichever Handler is current.
 * connect checks permissions, drops any old threads, starts a ConnectThread and reports
 * CONNECTING. That thread either hands its socket to connected, which starts the ConnectedThread
 * reader and reports the device name and then CONNECTED, or calls connectionFailed, which reports
 * a toast and NONE. The reader forwards each chunk it reads as MESSAGE_READ and calls
 * connectionLost when the stream ends, unless it was cancelled. After construction, the two thread
 * fields, the state and the handler change only under the service's monitor, which the background
 * threads take through the synchronized callbacks.
 */
package mp.com.acceptortools.service;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import mp.com.acceptortools.utils.BitConverter;
import mp.com.acceptortools.utils.Constants;

/**
 * The RFCOMM link to an acceptor. One thread connects, then another reads; every change of state
 * and every chunk read goes to the handler of the screen in front.
 */
public class BluetoothService {
    private static final String CLASSTAG = BluetoothService.class.getSimpleName();

    // States as the screens read them; 1 (listening) is never entered by this client.
    public static final int STATE_NONE = 0;
    /**
     * Screens get these values as arg1 of MESSAGE_STATE_CHANGE and compare them against these
     * constants.
     */
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Context mContext;
    private final BluetoothAdapter mAdapter;
    /**
     * Not final because changeHandler swaps it when another screen takes over; later messages,
     * including those from the threads, go to the new handler.
     */
    private Handler mHandler;
    private int mState = STATE_NONE;
    /**
     * Each field holds at most one thread; connected clears the connect thread once its socket has
     * been handed over.
     */
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public BluetoothService(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Later messages go to this handler.
     */
    public synchronized void changeHandler(Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        // arg1 carries the new state and arg2 is unused (-1); the message runs on the handler's
        // thread, not on the caller's.
        mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Sends what to the current handler with text under key.
     */
    private synchronized void send(int what, String key, String text) {
        // obtainMessage takes a pooled Message bound to the current handler; the bundle carries
        // one string, such as the device name or a toast text.
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * On Android 12+ a missing permission is reported to the handler as what, instead of acting.
     */
    private boolean isGranted(String permission, int what) {
        // Below Android 12 (SDK S) the runtime permissions BLUETOOTH_SCAN and BLUETOOTH_CONNECT do
        // not exist, so the check passes without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            mHandler.obtainMessage(what).sendToTarget();
            return false;
        }
        return true;
    }

    /**
     * Drops any link and connects to device on a thread of its own.
     */
    public synchronized void connect(BluetoothDevice device) {
        // Scan is checked first; when it is missing, only BLE_SCAN is reported, because || stops
        // before the connect check.
        if (!isGranted(Manifest.permission.BLUETOOTH_SCAN, Constants.BLE_SCAN)
                || !isGranted(Manifest.permission.BLUETOOTH_CONNECT, Constants.BLE_CONNECT)) {
            return;
        }
        // Any earlier socket is closed before the new attempt starts.
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // State is reported after start, but still under the monitor, so the thread's synchronized
        // connected or connectionFailed call waits until connect returns; CONNECTING always
        // reaches the handler before CONNECTED or NONE.
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // The connect thread is dropped without cancel because its socket now belongs to the
        // reader; cancelling it would close the live link.
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        // Both messages go to the same handler in this order, so it receives the name before
        // CONNECTED.
        send(Constants.MESSAGE_DEVICE_NAME, Constants.DEVICE_NAME, device.getName());
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Not synchronized itself; it is called only from the synchronized connect and stop, which
     * guard the two fields.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Writes to the connected acceptor; does nothing while not connected.
     */
    public void write(byte[] out) {
        ConnectedThread connectedThread;
        // State and thread are read together under the lock, but the write runs outside it, so a
        // slow socket write does not block connect, stop or the callbacks.
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            connectedThread = mConnectedThread;
        }
        connectedThread.write(out);
    }

    private synchronized void connectionFailed() {
        mConnectThread = null;
        send(Constants.MESSAGE_TOAST, Constants.TOAST, "Unable to connect device");
        setState(STATE_NONE);
    }

    /**
     * Drops the link and tells the screen, which then offers to reconnect.
     */
    public synchronized void connectionLost() {
        // Also public, so a screen can end the link itself; the reader's socket is closed and the
        // field cleared before NONE is reported.
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        send(Constants.MESSAGE_TOAST, Constants.TOAST, "Device connection was lost");
        setState(STATE_NONE);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(UUID.fromString(Constants.mUUID));
                // Discovery is stopped first because an ongoing scan slows the blocking connect.
                mAdapter.cancelDiscovery();
                // connect blocks until the link is up or it throws; a cancel from another thread
                // closes the socket and makes it throw.
                mSocket.connect();
            } catch (IOException e) {
                Log.e(CLASSTAG, "connect failed", e);
                // The half-open socket is closed before the failure is reported.
                cancel();
                connectionFailed();
                return;
            }
            connected(mSocket, mDevice);
        }

        void cancel() {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                Log.e(CLASSTAG, "close failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        /**
         * volatile because cancel sets it from another thread while run reads it after the loop.
         */
        private volatile boolean isCancelled;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            // The buffer is reused, so each chunk becomes a String before the next read overwrites
            // it; a read of the two bytes 0x03 0xFD sends "03FD".
            byte[] buffer = new byte[1024];
            try {
                InputStream in = mSocket.getInputStream();
                int length;
                // read returns -1 at end of stream, which ends the loop; closing the socket ends
                // it by IOException instead.
                while ((length = in.read(buffer)) > 0) {
                    // The screens take incoming data in upper-case hex.
                    send(Constants.MESSAGE_READ, "messageData", BitConverter.byteArrayToString(buffer, 0, length));
                }
            } catch (IOException e) {
                Log.e(CLASSTAG, "read failed", e);
            }
            // stop and connect set the flag through cancel before closing the socket, so a
            // deliberate close is not reported as a lost link.
            if (!isCancelled) {
                connectionLost();
            }
        }

        /**
         * Synchronized on the thread object so writes from different callers do not interleave on
         * the stream; failures are only logged and leave the state unchanged.
         */
        synchronized void write(byte[] out) {
            try {
                OutputStream os = mSocket.getOutputStream();
                os.write(out);
                os.flush();
            } catch (IOException e) {
                Log.e(CLASSTAG, "write failed", e);
            }
        }

        void cancel() {
            isCancelled = true;
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(CLASSTAG, "close failed", e);
            }
        }
    }
}

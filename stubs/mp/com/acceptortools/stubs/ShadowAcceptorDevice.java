/*
 * Robolectric shadow of BluetoothDevice, part of the acceptor stand-in: each RFCOMM socket the
 * app opens gets a fresh pair of pipes, handed to the AcceptorStandIn registered for the
 * device's address.
 */
package mp.com.acceptortools.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowAcceptorDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        AcceptorStandIn.serve(device.getAddress(), socket);
        return socket;
    }
}

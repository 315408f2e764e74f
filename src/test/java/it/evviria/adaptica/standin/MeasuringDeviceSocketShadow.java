package it.evviria.adaptica.standin;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

/**
 * Robolectric's socket shadow, plus: when the phone connects a socket to the address of a
 * measuring-device stand-in put on the air by {@link MeasuringDeviceLink}, the stand-in starts
 * answering on the socket's streams, until the phone closes the socket. Tests that use the stand-in name this shadow in
 * {@code @Config(shadows = MeasuringDeviceSocketShadow.class)}.
 */
@Implements(BluetoothSocket.class)
public class MeasuringDeviceSocketShadow extends ShadowBluetoothSocket {

    @RealObject
    private BluetoothSocket socket;

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        MeasuringDeviceLink.joined(socket.getRemoteDevice().getAddress(), getOutputStreamSink(), getInputStreamFeeder());
    }

    /** Closing the phone's socket ends its stream to the device, as a real socket does. */
    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        getOutputStream().close();
    }
}

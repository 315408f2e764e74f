package it.evviria.adaptica.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import it.evviria.adaptica.baseadaptica.bluetooth.BluetoothSerialManager;
import it.evviria.adaptica.baseadaptica.command_data.CommandService;

import kotlin.Unit;

/**
 * Test helper: puts a {@link MeasuringDevice} stand-in on the air through Robolectric's Bluetooth
 * shadows. {@link #install} makes its BluetoothDevice (name, address) known to the adapter;
 * {@link #bond} lists it among the bonded devices (the scan reports it at once); {@link #announce}
 * reports it to a running discovery. A socket the app connects to its address (with
 * {@link MeasuringDeviceSocketShadow} in the test's shadows) is answered by the stand-in on a
 * thread of its own. {@link #unplug} stops the app's scan and disconnects its link at the end of a
 * test, since the app's Bluetooth manager is a singleton that outlives the test.
 */
public final class MeasuringDeviceLink {

    private static final Map<String, MeasuringDevice> DEVICES = new ConcurrentHashMap<>();

    private MeasuringDeviceLink() {
    }

    public static BluetoothDevice install(MeasuringDevice device) {
        DEVICES.clear();
        DEVICES.put(device.address, device);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(device.address);
        shadowOf(bluetoothDevice).setName(device.name);
        shadowOf(bluetoothDevice).setBondState(BluetoothDevice.BOND_NONE);
        return bluetoothDevice;
    }

    public static void bond(MeasuringDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(device.address);
        shadowOf(bluetoothDevice).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(bluetoothDevice);
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /** Waits for the app's discovery to listen, then reports the device as found. */
    public static void announce(MeasuringDevice device) {
        Context context = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.address)));
        ShadowLooper.idleMainLooper();
    }

    /** Installs, bonds and announces the stand-in, then connects to it through the app's Bluetooth service. */
    public static void connect(MeasuringDevice device) {
        install(device);
        bond(device);
        CommandService.INSTANCE.scan(found -> Unit.INSTANCE, () -> Unit.INSTANCE);
        announce(device);
        boolean[] connected = {false};
        CommandService.INSTANCE.connect(device.address, dto -> {
            connected[0] = true;
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
        waitFor(() -> connected[0]);
    }

    /** Disconnects the app from the device, through the app's own service. */
    public static void unplug() {
        try {
            BluetoothSerialManager.Companion.getInstance().stopScan();
        } catch (RuntimeException noScanRan) {
            // nothing to stop
        }
        ShadowLooper.idleMainLooper();
        CommandService.INSTANCE.disconnect(disconnected -> kotlin.Unit.INSTANCE);
        waitFor(() -> !BluetoothSerialManager.Companion.getInstance().isConnected());
        DEVICES.clear();
    }

    static void joined(String address, InputStream fromPhone, OutputStream toPhone) {
        MeasuringDevice device = DEVICES.get(address);
        if (device != null) {
            Thread thread = new Thread(() -> device.serve(fromPhone, toPhone), "measuring-device-" + address);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}

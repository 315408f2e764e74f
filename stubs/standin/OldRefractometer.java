// Stand-in for the old BLE refractometer that SpBleService talks to (no hardware here): a GATT
// service FFE0 with one notify characteristic FFE1 and its CCCD. Once the client has enabled
// notifications, measure() sends the 127-byte frame (STX, float32 little-endian fields ending at
// the given index, ETX) built from the values it was given, in 20-byte notifications.
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OldRefractometer {

    public static final UUID SERVICE_UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    public static final UUID DATA_UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Field indexes: a field's last byte (its most significant). */
    public static final int RS = 12, RC = 16, RAX = 20, LS = 24, LC = 28, LAX = 32, PD = 68;

    public static final int FRAME_LENGTH = 127;
    private static final int CHUNK = 20;

    /** Receives each notification: the characteristic holds the chunk as its value. */
    public interface Notifier {
        void notify(BluetoothGattCharacteristic characteristic);
    }

    private final String name;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic data;
    private final BluetoothGattDescriptor cccd;
    private final Map<Integer, Float> values = new HashMap<>();

    public OldRefractometer(String name) {
        this.name = name;
        service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        cccd = new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        data.addDescriptor(cccd);
        service.addCharacteristic(data);
    }

    public String getName() {
        return name;
    }

    public BluetoothGattService getService() {
        return service;
    }

    public BluetoothGattCharacteristic getDataCharacteristic() {
        return data;
    }

    /** Sets the reading of one field (RS, RC, ...). */
    public void set(int index, float value) {
        values.put(index, value);
    }

    public boolean isNotifying() {
        return Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** The frame of the current readings. */
    public byte[] frame() {
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = 0x02;
        frame[FRAME_LENGTH - 1] = 0x03;
        for (Map.Entry<Integer, Float> e : values.entrySet()) {
            byte[] f = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(e.getValue()).array();
            System.arraycopy(f, 0, frame, e.getKey() - 3, 4);
        }
        return frame;
    }

    /** Sends the current readings; nothing is sent while notifications are off. */
    public boolean measure(Notifier notifier) {
        if (!isNotifying()) {
            return false;
        }
        byte[] frame = frame();
        for (int i = 0; i < frame.length; i += CHUNK) {
            data.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + CHUNK)));
            notifier.notify(data);
        }
        return true;
    }
}

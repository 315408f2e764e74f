// Stand-in for the BLE electronic acuity chart that VisionMeasureActivity and VisionAdjustActivity drive (no
// hardware here): GATT service 0x1805 with one characteristic 0x2A0F (read, write, notify) and its CCCD, beside the
// GAP and GATT services every BLE device shows. It takes the text commands written to it ({service:open|stop},
// {distance:3|5}, {show:e|c|b}, {pointto:<value>:<column>}, {SPK:n}, {zoom:N}), keeps what they set, shows the
// pointed row's optotypes (read back as "a,b,c"), and answers a patient's reply on the chart's remote with a
// "result:1" or "result:0" notification, judged against the optotype it points at.
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class VisionChart {

    public static final UUID GAP_UUID = UUID.fromString("00001800-0000-1000-8000-00805F9B34FB");
    public static final UUID GATT_UUID = UUID.fromString("00001801-0000-1000-8000-00805F9B34FB");
    public static final UUID SERVICE_UUID = UUID.fromString("00001805-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("00002A0F-0000-1000-8000-00805F9B34FB");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The chart's rows, top (largest optotypes) first, as decimal acuity, and how many optotypes each row shows. */
    private static final List<String> ROWS = Arrays.asList(
            "0.1", "0.12", "0.15", "0.2", "0.25", "0.3", "0.4", "0.5", "0.6", "0.8", "1.0", "1.2", "1.5", "2.0");
    private static final int[] ROW_COUNTS = {1, 2, 2, 3, 3, 4, 4, 5, 6, 7, 8, 8, 8, 8};

    /** Receives each notification: the characteristic holds the notified bytes as its value. */
    public interface Notifier {
        void notify(BluetoothGattCharacteristic characteristic, byte[] value);
    }

    private final String name;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic characteristic;
    private final Random random = new Random(7);
    private final List<String> commands = new ArrayList<>();
    private final List<Integer> spoken = new ArrayList<>();

    private Notifier notifier;
    private boolean open;
    private int distance = 5;
    private char kind = 'e';
    private int zoom = 100;
    private String pointedValue;
    private int pointedColumn;
    private int[] shown = new int[0];

    public VisionChart(String name) {
        this.name = name;
        services.add(new BluetoothGattService(GAP_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        services.add(new BluetoothGattService(GATT_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        services.add(service);
    }

    public String getName() {
        return name;
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    /** Where notifications go, once the client has subscribed. */
    public synchronized void setNotifier(Notifier notifier) {
        this.notifier = notifier;
    }

    /** A write from the client: one text command. Afterwards the characteristic reads back the shown optotypes. */
    public synchronized void onWrite(byte[] value) {
        String command = new String(value, StandardCharsets.UTF_8).trim();
        commands.add(command);
        if (command.startsWith("{") && command.endsWith("}")) {
            String[] parts = command.substring(1, command.length() - 1).split(":");
            switch (parts[0]) {
                case "service":
                    open = parts.length > 1 && parts[1].equals("open");
                    break;
                case "distance":
                    distance = Integer.parseInt(parts[1]);
                    break;
                case "show":
                    kind = parts[1].charAt(0);
                    if (pointedValue != null) {
                        showRow(pointedValue);
                    }
                    break;
                case "pointto":
                    if (!parts[1].equals(pointedValue)) {
                        showRow(parts[1]);
                    }
                    pointedValue = parts[1];
                    pointedColumn = Integer.parseInt(parts[2]);
                    break;
                case "SPK":
                    spoken.add(Integer.parseInt(parts[1]));
                    break;
                case "zoom":
                    zoom = Integer.parseInt(parts[1]);
                    break;
                default:
                    break;
            }
        }
        characteristic.setValue(readBack().getBytes(StandardCharsets.UTF_8));
    }

    private void showRow(String value) {
        int row = ROWS.indexOf(value);
        shown = new int[row < 0 ? 0 : ROW_COUNTS[row]];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = kind == 'e' ? random.nextInt(4) : kind == 'c' ? random.nextInt(8) : 1 + random.nextInt(6);
        }
    }

    private String readBack() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shown.length; i++) {
            text.append(i == 0 ? "" : ",").append(shown[i]);
        }
        return text.toString();
    }

    /** The orientation (or picture) of the optotype the pointer is on; -1 if none. */
    public synchronized int pointedOptotype() {
        // The app draws the read-back list right to left, so its column n is the n-th value from the end.
        int index = shown.length - pointedColumn;
        return pointedColumn < 1 || index < 0 ? -1 : shown[index];
    }

    /** The patient answers on the chart's remote: the chart notifies whether it matches the pointed optotype. */
    public void answer(int optotype) {
        Notifier target;
        byte[] value;
        synchronized (this) {
            if (!open || notifier == null) {
                return;
            }
            target = notifier;
            value = ("result:" + (optotype == pointedOptotype() ? 1 : 0)).getBytes(StandardCharsets.UTF_8);
        }
        target.notify(characteristic, value);
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized int getDistance() {
        return distance;
    }

    public synchronized char getKind() {
        return kind;
    }

    public synchronized int getZoom() {
        return zoom;
    }

    public synchronized String getPointedValue() {
        return pointedValue;
    }

    public synchronized int getPointedColumn() {
        return pointedColumn;
    }

    public synchronized List<Integer> getSpoken() {
        return new ArrayList<>(spoken);
    }

    public synchronized List<String> getCommands() {
        return new ArrayList<>(commands);
    }
}

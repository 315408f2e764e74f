/*
 * Presents a VisionChart to the app through Robolectric's Bluetooth shadows. advertise enables the
 * adapters, names the device, queues it as an LE scan result and installs a GATT connection
 * interceptor. When the app connects, join registers the chart's services and swaps the app's GATT
 * callback for a wrapper. The wrapper forwards each callback to the app's own. It also feeds the
 * chart every write to its characteristic. Once the app writes that characteristic's descriptor,
 * it routes the chart's notifications to the app's onCharacteristicChanged.
 */
package it.evviria.adaptica.vision;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import org.robolectric.shadows.ShadowBluetoothGatt;

import standin.VisionChart;

/**
 * Test helper: puts the chart stand-in on the air through Robolectric's Bluetooth shadows. The chart advertises its
 * name to LE scans; a GATT connection to its address shows its services, and the app's writes, reads and
 * notifications reach the chart and come back through the GATT callbacks.
 */
final class ChartLink {

    private ChartLink() {
    }

    static BluetoothDevice advertise(Context context, VisionChart chart, String mac) {
        // Both the BluetoothManager's adapter and the default adapter are switched on, so
        // Bluetooth reads as enabled whichever one the app asks.
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(chart.getName());
        // The interceptor runs join on each GATT connection to this address.
        shadowOf(device).setGattConnectionInterceptor(gatt -> join(gatt, chart, mac));
        // The queued scan result carries no scan record, a fixed RSSI of -50 and a timestamp of 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0L));
        return device;
    }

    private static void join(BluetoothGatt gatt, VisionChart chart, String mac) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // The app's callback is read before it is replaced, because the wrapper forwards
        // everything to it.
        BluetoothGattCallback app = shadow.getGattCallback();
        for (BluetoothGattService service : chart.getServices()) {
            shadow.addDiscoverableService(service);
        }
        shadow.allowCharacteristicNotification(chart.getCharacteristic());
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                // The check compares object identity, so only a descriptor on the chart's own
                // characteristic turns notifications on. The notifier is set before the app hears
                // the write completed, so the chart can notify at once.
                if (descriptor.getCharacteristic() == chart.getCharacteristic()) {
                    chart.setNotifier((characteristic, value) -> app.onCharacteristicChanged(g, characteristic, value));
                }
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                if (characteristic == chart.getCharacteristic()) {
                    // The chart receives the written bytes before the app's write callback runs,
                    // so any reply it sends already exists when the app reacts.
                    chart.onWrite(shadow.getLatestWrittenBytes());
                }
                app.onCharacteristicWrite(g, characteristic, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value,
                    int status) {
                app.onCharacteristicRead(g, characteristic, value, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicRead(g, characteristic, status);
            }
        });
        // Connection is reported last, once the services and the wrapper are in place, so the
        // app's first callbacks already reach the chart.
        shadow.notifyConnection(mac);
    }
}

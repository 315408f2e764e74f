// Stand-in for FastBle's BleManager (com.clj.fastble): scans through Android's BluetoothLeScanner, connects through
// BluetoothDevice.connectGatt and runs notify/write/read on a characteristic through BluetoothGatt. Every callback is
// handed to the main thread, as the callers update views from them.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private long operateTimeout = 5000;

    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private Runnable scanTimeout;

    private final Map<String, Connection> connections = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        if (app != null) {
            context = app;
        }
    }

    public Context getContext() {
        return context;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                return manager.getAdapter();
            }
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Support is taken to mean only that a Bluetooth adapter exists, unlike FastBle, which checks
     * that the system reports the Bluetooth LE feature.
     */
    public boolean isSupportBle() {
        return getBluetoothAdapter() != null;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    /**
     * The flag is ignored and nothing is logged in this stub, unlike FastBle, which switches its
     * own logging on or off with it.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    /**
     * The value is stored but never read, so notify, write and read never time out in this stub;
     * FastBle instead fails such an operation once this many milliseconds pass without a reply.
     */
    public BleManager setOperateTimeout(long timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BleScanRuleConfig getScanRuleConfig() {
        return scanRule;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void postDelayed(Runnable r, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }

    // ---------------------------------------------------------------- scan

    public void scan(final BleScanCallback callback) {
        // A null callback makes the scan return silently in this stub, unlike FastBle, which
        // throws IllegalArgumentException.
        if (callback == null) {
            return;
        }
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null || !adapter.isEnabled() || scanCallback != null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        final BleScanRuleConfig rule = scanRule;
        scanResults.clear();
        bleScanCallback = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                final ScanCallback self = this;
                post(() -> onFound(self, rule, result));
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                final ScanCallback self = this;
                post(() -> finishScan(self));
            }
        };
        List<ScanFilter> filters = new ArrayList<>();
        if (rule.getServiceUuids() != null) {
            for (UUID uuid : rule.getServiceUuids()) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        if (rule.getDeviceMac() != null && filters.isEmpty()) {
            filters.add(new ScanFilter.Builder().setDeviceAddress(rule.getDeviceMac()).build());
        }
        scanner.startScan(filters.isEmpty() ? null : filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                scanCallback);
        post(() -> callback.onScanStarted(true));
        if (rule.getScanTimeOut() > 0) {
            final ScanCallback started = scanCallback;
            scanTimeout = () -> finishScan(started);
            postDelayed(scanTimeout, rule.getScanTimeOut());
        }
    }

    private void onFound(ScanCallback from, BleScanRuleConfig rule, ScanResult result) {
        if (from != scanCallback || result.getDevice() == null) {
            return;
        }
        BluetoothDevice device = result.getDevice();
        String name = device.getName();
        if (name == null && result.getScanRecord() != null) {
            name = result.getScanRecord().getDeviceName();
        }
        if (!nameMatches(rule, name)) {
            return;
        }
        if (rule.getDeviceMac() != null && !rule.getDeviceMac().equalsIgnoreCase(device.getAddress())) {
            return;
        }
        BleDevice bleDevice = new BleDevice(device, result.getRssi(),
                result.getScanRecord() == null ? null : result.getScanRecord().getBytes(), result.getTimestampNanos());
        BleScanCallback callback = bleScanCallback;
        callback.onLeScan(bleDevice);
        for (BleDevice seen : scanResults) {
            if (seen.getMac().equalsIgnoreCase(bleDevice.getMac())) {
                return;
            }
        }
        scanResults.add(bleDevice);
        callback.onScanning(bleDevice);
    }

    private static boolean nameMatches(BleScanRuleConfig rule, String name) {
        String[] names = rule.getDeviceNames();
        if (names == null || names.length == 0) {
            return true;
        }
        if (name == null) {
            return false;
        }
        for (String wanted : names) {
            if (rule.isFuzzy() ? name.contains(wanted) : name.equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    private void finishScan(ScanCallback from) {
        if (from == null || from != scanCallback) {
            return;
        }
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanCallback = null;
        if (scanTimeout != null) {
            new Handler(Looper.getMainLooper()).removeCallbacks(scanTimeout);
            scanTimeout = null;
        }
        final BleScanCallback callback = bleScanCallback;
        final List<BleDevice> found = new ArrayList<>(scanResults);
        bleScanCallback = null;
        post(() -> callback.onScanFinished(found));
    }

    /** Stops the running scan; its onScanFinished follows on the main thread. */
    public void cancelScan() {
        finishScan(scanCallback);
    }

    // ---------------------------------------------------------------- connect

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        BluetoothDevice device = adapter == null ? null : adapter.getRemoteDevice(mac);
        return connect(new BleDevice(device), callback);
    }

    public BluetoothGatt connect(final BleDevice bleDevice, final BleGattCallback callback) {
        if (bleDevice == null || bleDevice.getDevice() == null || !isBlueEnable()) {
            post(() -> callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER,
                    "Bluetooth not enabled or no device")));
            return null;
        }
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null && old.gatt != null) {
            old.gatt.close();
        }
        final Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        post(callback::onStartConnect);
        connection.gatt = bleDevice.getDevice().connectGatt(context, scanRule.isAutoConnect(), connection,
                BluetoothDevice.TRANSPORT_LE);
        return connection.gatt;
    }

    public boolean isConnected(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection != null && connection.connected;
    }

    public boolean isConnected(String mac) {
        Connection connection = connections.get(mac);
        return connection != null && connection.connected;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection connection : connections.values()) {
            if (connection.connected) {
                list.add(connection.device);
            }
        }
        return list;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection == null ? null : connection.gatt;
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (connection != null && connection.gatt != null) {
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            disconnect(connection.device);
        }
    }

    /** Drops every connection and any running scan. */
    public void destroy() {
        finishScan(scanCallback);
        for (Connection connection : connections.values()) {
            connection.closed = true;
            if (connection.gatt != null) {
                connection.gatt.disconnect();
                connection.gatt.close();
            }
        }
        connections.clear();
    }

    // ---------------------------------------------------------------- notify / write / read

    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid,
            final BleNotifyCallback callback) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = find(connection, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "this characteristic not support notify!")));
            return;
        }
        if (!connection.gatt.setCharacteristicNotification(characteristic, true)) {
            post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "gatt setCharacteristicNotification fail")));
            return;
        }
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            post(callback::onNotifySuccess);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        connection.pendingNotify = callback;
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.pendingNotify = null;
            post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "gatt writeDescriptor fail")));
        }
    }

    public boolean stopNotify(BleDevice bleDevice, String serviceUuid, String characteristicUuid) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = find(connection, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        connection.notifyCallbacks.remove(characteristic.getUuid());
        return connection.gatt.setCharacteristicNotification(characteristic, false);
    }

    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, final byte[] data,
            final BleWriteCallback callback) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = find(connection, serviceUuid, characteristicUuid);
        if (characteristic == null || data == null) {
            post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "this characteristic not support write!")));
            return;
        }
        // The whole array goes out in one characteristic write and is reported as packet 1 of 1,
        // unlike FastBle's default write, which splits data longer than 20 bytes into packets and
        // reports each packet as it is sent.
        characteristic.setValue(data);
        connection.pendingWrites.add(new Object[]{characteristic.getUuid(), data, callback});
        if (!connection.gatt.writeCharacteristic(characteristic)) {
            connection.pendingWrites.remove(connection.pendingWrites.size() - 1);
            post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "gatt writeCharacteristic fail")));
        }
    }

    public void read(BleDevice bleDevice, String serviceUuid, String characteristicUuid,
            final BleReadCallback callback) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = find(connection, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            post(() -> callback.onReadFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "this characteristic not support read!")));
            return;
        }
        connection.pendingReads.add(new Object[]{characteristic.getUuid(), callback});
        if (!connection.gatt.readCharacteristic(characteristic)) {
            connection.pendingReads.remove(connection.pendingReads.size() - 1);
            post(() -> callback.onReadFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "gatt readCharacteristic fail")));
        }
    }

    private static BluetoothGattCharacteristic find(Connection connection, String serviceUuid,
            String characteristicUuid) {
        if (connection == null || connection.gatt == null || !connection.connected || serviceUuid == null
                || characteristicUuid == null) {
            return null;
        }
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    /** One device's GATT link: turns Android's GATT callbacks into FastBle's, on the main thread. */
    private class Connection extends BluetoothGattCallback {

        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        boolean closed;
        BleNotifyCallback pendingNotify;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final List<Object[]> pendingWrites = new ArrayList<>();
        final List<Object[]> pendingReads = new ArrayList<>();

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            post(() -> {
                if (closed) {
                    return;
                }
                if (gatt == null) {
                    gatt = g;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.discoverServices()) {
                        fail(g, "GATT discover services exception occurred!");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        connected = false;
                        connections.remove(device.getMac());
                        g.close();
                        callback.onDisConnected(activeDisconnect, device, g, status);
                    } else {
                        fail(g, "Gatt Exception Occurred! status " + status);
                    }
                }
            });
        }

        private void fail(BluetoothGatt g, String description) {
            connections.remove(device.getMac());
            g.close();
            callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT, description));
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            post(() -> {
                if (closed) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    callback.onConnectSuccess(device, g, status);
                } else {
                    fail(g, "GATT discover services exception occurred!");
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            post(() -> {
                BleNotifyCallback notify = pendingNotify;
                pendingNotify = null;
                if (notify == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notify.onNotifySuccess();
                } else {
                    notify.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            deliver(characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            deliver(characteristic.getUuid(), value);
        }

        private void deliver(final UUID uuid, final byte[] value) {
            final byte[] copy = value == null ? new byte[0] : value.clone();
            post(() -> {
                BleNotifyCallback notify = notifyCallbacks.get(uuid);
                if (notify != null) {
                    notify.onCharacteristicChanged(copy);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic characteristic,
                final int status) {
            post(() -> {
                Object[] pending = take(pendingWrites, characteristic.getUuid());
                if (pending == null) {
                    return;
                }
                BleWriteCallback write = (BleWriteCallback) pending[2];
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    write.onWriteSuccess(1, 1, (byte[]) pending[1]);
                } else {
                    write.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onRead(characteristic.getUuid(), characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value,
                int status) {
            onRead(characteristic.getUuid(), value, status);
        }

        private void onRead(final UUID uuid, byte[] value, final int status) {
            final byte[] copy = value == null ? new byte[0] : value.clone();
            post(() -> {
                Object[] pending = take(pendingReads, uuid);
                if (pending == null) {
                    return;
                }
                BleReadCallback read = (BleReadCallback) pending[1];
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    read.onReadSuccess(copy);
                } else {
                    read.onReadFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                }
            });
        }

        private Object[] take(List<Object[]> pending, UUID uuid) {
            for (int i = 0; i < pending.size(); i++) {
                if (pending.get(i)[0].equals(uuid)) {
                    return pending.remove(i);
                }
            }
            return null;
        }
    }
}

/*
 * Holds one BLE GATT link and reassembles the device's notifications into 127-byte frames. init
 * stores the context that connect later passes to connectGatt. connect first closes any earlier
 * link and resets the discovery retry count. When the link comes up, discovery finds the UART_UUID
 * service, and notifications are enabled on its RX characteristic locally and through the client
 * configuration descriptor. Buffered chunks are trimmed to a possible frame start, and a matching
 * frame is posted as event 101. Link changes are posted as event 100 with this class's state value
 * and the device name.
 */
package com.example.sgvisioncheck.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.example.sgvisioncheck.event.MessageEvent;

import java.util.List;

import me.fhq.basekits.tool.ByteTools;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;

public class YaoBleService extends Service {

    public static BluetoothAdapter mBluetoothAdapter;
    private static Context mContext;
    private static Handler mHandler;
    public static java.util.UUID UART_UUID = java.util.UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    /**
     * Same UUID as RX_UUID, so tx and rx refer to one characteristic.
     */
    public static java.util.UUID TX_UUID = java.util.UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");   // 发送角色
    public static java.util.UUID RX_UUID = java.util.UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");   // 接收角色
    /**
     * Client configuration descriptor that receives ENABLE_NOTIFICATION_VALUE to switch on device
     * notifications.
     */
    public static java.util.UUID CLIENT_UUID = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    private static final String ACTION_GATT_DISCONNECTING =
            "com.usr.bluetooth.le.ACTION_GATT_DISCONNECTING";

    // 连接状态
    public static final int STATE_DISCONNECTED = 0;
    /**
     * These numbers are what event 100 carries as its second value: 2 after a connect and 0 after
     * a disconnect.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * Static and shared by every instance; changed by connect, disconnect and the GATT callback.
     */
    private static int mConnectionState = STATE_DISCONNECTED;
    private static String mBluetoothDeviceAddress;
    /**
     * Sent as the third value of every event 100; it holds whatever getName returned, which may be
     * null.
     */
    private static String mBluetoothDeviceName;


    /**
     * Non-null while a link is open; disconnect checks it before closing anything.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic tx;
    private BluetoothGattCharacteristic rx;

    /**
     * Trimmed on each notification, so between callbacks it is empty or a run of fewer than 127
     * bytes that begins with 2.
     */
    private byte[] info_data = new byte[0];


    private static YaoBleService instance;

    /**
     * Creates the object with new on the first call and returns it afterwards; static state is
     * shared regardless of instance.
     */
    public static YaoBleService getInstance() {
        if (null == instance) {
            instance = new YaoBleService();
        }
        return instance;
    }


    /**
     * Call before connect, since the stored context is what connectGatt receives.
     */
    public void init(Context context) {
        mContext = context;
    }


    /**
     * Null devices are ignored. Closing any earlier GATT first keeps a single link open, and
     * resetting retryCount gives this connection its own retries. A false autoConnect requests a
     * direct connection.
     */
    public void connect(BluetoothDevice btDevice) {
        if (btDevice == null) return;
        disconnect();
        mConnectionState = STATE_CONNECTING;
        mBluetoothDeviceAddress = btDevice.getAddress();
        mBluetoothDeviceName = btDevice.getName();
        retryCount = 0;
        mBluetoothGatt = btDevice.connectGatt(mContext, false, callback);
    }


    public int getConnectState() {
        return mConnectionState;
    }

    /*  断开连接 */
    public void disconnect() {
        // With no open GATT the method changes nothing, including the state.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            tx = null;
            rx = null;
            mConnectionState = STATE_DISCONNECTED;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Number of discovery retries since the last connect.
     */
    int retryCount = 0;


    private BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("info", "蓝牙连接成功");
                mConnectionState = STATE_CONNECTED;
                // Discovery is requested before event 100 is posted, and the event is sent whether
                // or not discovery starts.
                if (!gatt.discoverServices()) {
                    Log.i("info", "Failed to start discovering services!");
                }
                EventBus.getDefault().post(new MessageEvent(100, mConnectionState, mBluetoothDeviceName));

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i("info", "蓝牙连接断开");
                mConnectionState = STATE_DISCONNECTED;
                EventBus.getDefault().post(new MessageEvent(100, mConnectionState, mBluetoothDeviceName));
            } else {
                Log.i("info", "Connection state changed.  New state: " + newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            Log.i("info", "onServicesDiscovered==>" + gatt.getDevice().getName() + ",status=>" + status);
            List<BluetoothGattService> mBluetoothGattServiceList = gatt.getServices();
            for (int i = 0; i < mBluetoothGattServiceList.size(); i++) {
                Log.i("info", i + ",uuid=>" + mBluetoothGattServiceList.get(i).getUuid());
                List<BluetoothGattCharacteristic> mBluetoothGattCharacteristicList = mBluetoothGattServiceList.get(i).getCharacteristics();
                for (int j = 0; j < mBluetoothGattCharacteristicList.size(); j++) {
                    Log.i("info", "cha-uuid==>" + mBluetoothGattCharacteristicList.get(j).getUuid().toString());
                }
            }

            if (UART_UUID == null) {
                Log.i("info", "uart UUID error");
                return;
            }
            Log.i("info", UART_UUID.toString());
            if (gatt.getService(UART_UUID) == null) {
                Log.i("info", "service error");
                // Post-increment allows retries at counts 0 to 9, ten in all. Later misses just
                // return without enabling notifications.
                if (retryCount++ < 10) {
                    if (!gatt.discoverServices()) {
                        Log.i("info", "Failed to start discovering services!");
                    }
                }
                return;
            }

            tx = gatt.getService(UART_UUID).getCharacteristic(TX_UUID);
            rx = gatt.getService(UART_UUID).getCharacteristic(RX_UUID);

            if (tx != null) {
                int rxProps = tx.getProperties();
                boolean writeNoResponse = (rxProps & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
                boolean writeProperty = (rxProps & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
            }
            // The local flag routes notifications to onCharacteristicChanged, and the descriptor
            // write below asks the device to send them; both are required.
            if (!gatt.setCharacteristicNotification(rx, true)) {
                Log.i("info", "Couldn't set notifications for RX characteristic!");
            }
            if (rx.getDescriptor(CLIENT_UUID) != null) {
                BluetoothGattDescriptor rxConfigDescriptor = rx.getDescriptor(CLIENT_UUID);
                rxConfigDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!gatt.writeDescriptor(rxConfigDescriptor)) {
                    Log.i("info", "Couldn't write RX client descriptor value!");
                }
            } else {
                Log.i("info", "Couldn't get RX client descriptor!");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data = characteristic.getValue();
            // Chunks are appended until a frame matches. Leading bytes that cannot begin a frame are
            // dropped, and the buffer otherwise empties only after a post.
            info_data = ArrayUtils.addAll(info_data, data);
            // Example: chunks giving [0, 0, 2, 5] trim to [2, 5] and wait. If 127 or more bytes
            // start with 2 but byte 126 is not 3, the buffer restarts at the next 2 found from
            // index 1, or is emptied when none exists.
            while (info_data.length > 0 && (info_data[0] != 2 || (info_data.length >= 127 && info_data[126] != 3))) {
                int next = ArrayUtils.indexOf(info_data, (byte) 2, 1);
                info_data = next < 0 ? new byte[0] : ArrayUtils.subarray(info_data, next, info_data.length);
            }
            // Logs the buffer after trimming, so dropped bytes never appear here.
            Log.i("info", "读取到消息==>" + ByteTools.toString(info_data));
            // 完整帧：至少127字节，首字节为2，第127字节为3
            if ((info_data.length >= 127) && (info_data[0] == 2) && (info_data[126] == 3)) {
                // The posted array may be longer than 127 bytes and keeps any extra bytes.
                // Replacing info_data afterwards leaves the posted array untouched by this class.
                EventBus.getDefault().post(new MessageEvent(101, info_data));
                info_data = new byte[0];
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the GATT link when the service is destroyed.
        disconnect();
    }
}

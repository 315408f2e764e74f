/*
 * Wraps the measurement SDK object MeasureCallbackImpi.INSTANCE and registers this class as its
 * callback. It forwards scan, connect, start-measurement and disconnect requests, and turns the
 * SDK's callbacks into MessageEvent posts on the default EventBus. Link state is kept in
 * isConnected, which both the Bluetooth-state callback and the device callback update. That flag
 * blocks init, connect and scan while a device is linked. init must run before callbacks can
 * arrive, and disconnect undoes the registration so a later init registers again. Event 120
 * carries link changes (3 for connected, 0 for disconnected); scan results, errors, reports and
 * completion go out as 103, 105, 104 and 106.
 */
package com.example.sgvisioncheck.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.example.sgvisioncheck.common.LogToFile;
import com.example.sgvisioncheck.event.MessageEvent;

import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO;
import it.evviria.adaptica.baseadaptica.data.MeasureResultObject;
import it.evviria.adaptica.baseadaptica.data.enum_data.BluetoothState;
import it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport;
import it.evviria.adaptica.data.dto.SDKMeasurementCompletedDTO;
import it.evviria.adaptica.home.sdk.BlueDeviceObject;
import it.evviria.adaptica.home.sdk.ErrorLevel;
import it.evviria.adaptica.home.sdk.MeasureCallback;
import it.evviria.adaptica.home.sdk.MeasureCallbackImpi;
import it.evviria.adaptica.home.sdk.MeasureErrorObject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewYanService extends Service implements MeasureCallback {

    /**
     * Set only by getInstance, so an instance that Android starts as a service is not the one
     * stored here.
     */
    private static NewYanService instance;

    /**
     * True once the SDK reports a connected state or a connected device. It blocks init, both
     * connect overloads and scan, and decides whether disconnect or a DISCONNECTED state posts the
     * 120/0 event.
     */
    private boolean isConnected = false;

    /**
     * Keeps init from registering the callback twice; disconnect clears it.
     */
    private boolean isRegisted = false;


    /**
     * Creates the object with new on the first call and returns that same object afterwards, so
     * every caller shares the two flags.
     */
    public static NewYanService getInstance() {
        if (null == instance) {
            instance = new NewYanService();
        }
        return instance;
    }

    /**
     * Registers once. It does nothing while connected, and a repeat call before disconnect is
     * skipped because isRegisted stays true.
     */
    public void init() {
        if (isConnected) {
            return;
        }
        if (!isRegisted) {
            MeasureCallbackImpi.INSTANCE.setMeasureCallback(NewYanService.this);
            MeasureCallbackImpi.INSTANCE.registerMeasure();
            isRegisted = true;
        }
    }

    public void startTest() {

        Log.i("info", "发送测试指令");
        LogToFile.i("info", "发送测试指令");
        MeasureCallbackImpi.INSTANCE.startMeas(2, 0);
    }

    /**
     * Ignored while connected. Only the MAC address reaches the SDK, and the connected flag
     * changes in the callbacks, not here.
     */
    public void connect(BluetoothDeviceDTO bluetoothDeviceDTO) {
        if (isConnected) {
            return;
        }
        Log.i("info", "connect=>" + bluetoothDeviceDTO.getName());
        MeasureCallbackImpi.INSTANCE.connectToDevice(bluetoothDeviceDTO.getMacAddress());

    }

    /**
     * Same as the DTO overload, for callers that already hold the address.
     */
    public void connect(String macAddress) {
        if (isConnected) {
            return;
        }
        Log.i("info", "connect=>" + macAddress);
        MeasureCallbackImpi.INSTANCE.connectToDevice(macAddress);

    }


    /**
     * No scan is started while a device is connected.
     */
    public void scan() {
        if (isConnected) {
            return;
        }
        MeasureCallbackImpi.INSTANCE.scanBlueDevice();

    }

    @Override
    public void observeBluetoothState(BluetoothState state) {

        Log.i("info", "新验光仪蓝牙连接状态=>" + state.toString());
        // Posts 120/0 only on a change from connected to disconnected, so repeated DISCONNECTED
        // reports post once.
        if (state == BluetoothState.DISCONNECTED) {

            if (isConnected) {
                LogToFile.i("info", "新验光仪蓝牙连接断开");
                isConnected = false;
                EventBus.getDefault().post(new MessageEvent(120, 0, null));
            }

        } else {
            // Only CONNECTED sets the flag; any other non-disconnected state leaves it unchanged.
            if (state == BluetoothState.CONNECTED) {
                isConnected = true;
            }

        }
    }

    @Override
    public void getBlueDeviceList(BlueDeviceObject blueDeviceObject) {
        // The list is posted as event 103 as received, so an empty scan still posts.
        Log.i("info", "getBlueDeviceList=>" + blueDeviceObject.getDeviceListScanned().size());
        List<BluetoothDeviceDTO> deviceList = blueDeviceObject.getDeviceListScanned();
        //扫描结果发送
        EventBus.getDefault().post(new MessageEvent(103, deviceList));
    }

    @Override
    public void isConnected(BluetoothDeviceDTO connectedDevice) {
        Log.i("info", "新验光仪设备连接成功=>");
        // The assignment inside the condition stores the device's own connected flag. The method
        // then posts 120 with 3 when the flag is true or 0 when false, attaching the device in
        // both cases.
        if (isConnected = connectedDevice.isConnected()) {
            //连接成功广播
            EventBus.getDefault().post(new MessageEvent(120, 3, connectedDevice));

        } else {
            //连接断开
            EventBus.getDefault().post(new MessageEvent(120, 0, connectedDevice));

        }


    }

    @Override
    public void measureErrorCallback(MeasureErrorObject measureErrorObject) {
        Log.i("info", "measureErrorCallback=>" + measureErrorObject.getErrorMsg() + ",code=>" + measureErrorObject.getErrorCode() + ",lvl=>" + measureErrorObject.getErrorLevel());
        LogToFile.i("info", "measureErrorCallback=>" + measureErrorObject.getErrorMsg() + ",code=>" + measureErrorObject.getErrorCode() + ",lvl=>" + measureErrorObject.getErrorLevel());
        // Every error is posted as event 105 with the whole error object, whatever its level.
        EventBus.getDefault().post(new MessageEvent(105, measureErrorObject));
        /**
         * 错误信息回调
         * */
        measureErrorObject.getErrorCode();
        if (measureErrorObject.getErrorLevel() == ErrorLevel.Measure_Exception) {
        } else if (measureErrorObject.getErrorLevel() == ErrorLevel.System_Exception) {
        }
    }

    @Override
    public void measureResultCallback(MeasureResultObject measureResultObject) {
        Log.i("info", "measureResultCallback=>" + measureResultObject.toString());
    }


    @Override
    public void measureReportCallback(MeasureReport measureReport) {
        Log.i("info", "measureReportCallback=>" + measureReport.toString());
        // Reports go out as event 104, while measureResultCallback above only logs.
        EventBus.getDefault().post(new MessageEvent(104,measureReport));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("info", "NewYanService----onDestroy");
        // Clears registration and link state when Android destroys the service object.
        disconnect();
    }

    /**
     * Unregisters before disconnecting and clears both flags, so the next init registers again and
     * connect is no longer blocked. Being unregistered, it no longer hears the SDK's DISCONNECTED
     * state, so the 120/0 event is posted here.
     */
    public void disconnect() {
        MeasureCallbackImpi.INSTANCE.unRegisterMeasure();
        MeasureCallbackImpi.INSTANCE.disConnectToDevice();
        if (isConnected) {
            EventBus.getDefault().post(new MessageEvent(120, 0, null));
        }
        isConnected = false;
        isRegisted = false;
    }

    /**
     * Reads the flag only; it does not query the SDK.
     */
    public boolean getConnectStatus() {
        return isConnected;
    }

    @Override
    public void onCompleted(SDKMeasurementCompletedDTO dto) {
        Log.i("info", "onCompleted-------------------");
        LogToFile.i("info", "验光仪onCompleted");
        // Completion posts 106 with an empty string; the DTO is not forwarded.
        EventBus.getDefault().post(new MessageEvent(106, ""));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound.
        return null;
    }
}

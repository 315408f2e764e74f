/*
 * Reacts to Bluetooth connection events for the vision chart by updating the tv_tip status text
 * and the activity's hud. On success it stores the device and enables notifications on a fixed
 * service and characteristic. It then registers a VisionNotifyCallback and keeps that service and
 * characteristic in the view model. After that it writes an open command and sends the distance
 * and type. A failure or a disconnect dismisses the hud, and a disconnect also clears and hides
 * the result layouts.
 */
package it.evviria.adaptica.vision

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException

import it.evviria.adaptica.measurement.R

import java.util.UUID

class VisionMeasureConnectCallback(val activity: VisionMeasureActivity): BleGattCallback() {
    override fun onStartConnect() {
        val tv_tip = activity.findViewById<TextView>(R.id.tv_tip)
        tv_tip.text = "正在连接视力表..."
    }

    override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
        // 如果这个界面回退了
        if (!activity.lifeCycle)
            return
        if (activity.hud!!.isShowing)
            activity.hud!!.dismiss()
        val tv_tip = activity.findViewById<TextView>(R.id.tv_tip)
        tv_tip.text = "连接失败"
    }

    override fun onConnectSuccess(
        bleDevice: BleDevice,
        gatt: BluetoothGatt,
        status: Int
    ) {
        val tv_tip = activity.findViewById<TextView>(R.id.tv_tip)
        tv_tip.text = "成功连接视力表"
        activity.measurementViewModel.bleVisionDevice = bleDevice

        // Notification is first enabled through the view model on the raw gatt; FastBle's notify
        // below then registers the callback that receives the data.
        activity.measurementViewModel.enableNotification(gatt, UUID.fromString("00001805-0000-1000-8000-00805F9B34FB"),
            UUID.fromString("00002A0F-0000-1000-8000-00805F9B34FB"))
        try {
            // Blocks this callback's thread for half a second between the two notification steps;
            // if the sleep is interrupted, the exception is swallowed and the code continues.
            Thread.sleep(500)
        }
        catch (e: Exception) {}
        val connectSuccessNotifyCallback = VisionNotifyCallback(activity)
        BleManager.getInstance().notify(bleDevice, "00001805-0000-1000-8000-00805F9B34FB",
            "00002A0F-0000-1000-8000-00805F9B34FB", connectSuccessNotifyCallback)
        if (activity.hud!!.isShowing)
            activity.hud!!.dismiss()
        val gattService = gatt.services[1]
        // 找到发送服务和读取服务
        val bleService = gatt.getService(UUID.fromString("00001805-0000-1000-8000-00805F9B34FB"))
        activity.measurementViewModel.bleService = bleService
        val bleCharacteristic =
            bleService.getCharacteristic(UUID.fromString("00002A0F-0000-1000-8000-00805F9B34FB"))
        activity.measurementViewModel.bleCharacteristic = bleCharacteristic

        // The open command is set as cmd and issued before sendDistanceAndType is called.
        activity.measurementViewModel.cmd = "{service:open}"
        activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
        activity.measurementViewModel.sendDistanceAndType()

    }

    override fun onDisConnected(
        isActiveDisConnected: Boolean,
        bleDevice: BleDevice,
        gatt: BluetoothGatt,
        status: Int
    ) {
        // Unlike onConnectFail, this handler does not check lifeCycle before touching the views.
        if (activity.hud!!.isShowing)
            activity.hud!!.dismiss()
        val tv_tip = activity.findViewById<TextView>(R.id.tv_tip)
        tv_tip.text = "连接断开"
        // The tip is shown again while the result rows are emptied and hidden, returning the
        // screen to its unconnected look.
        tv_tip.visibility = View.VISIBLE
        val viewshow = activity.findViewById<LinearLayout>(R.id.viewShow)
        viewshow.removeAllViews()
        viewshow.visibility = View.INVISIBLE
        val viewShowBottom = activity.findViewById<LinearLayout>(R.id.viewShowBottom)
        viewShowBottom.visibility = View.INVISIBLE
    }
}

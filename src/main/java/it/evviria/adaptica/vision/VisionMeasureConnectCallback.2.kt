/*
 * Drives a Bluetooth LE eye-chart session for VisionMeasureActivity through the FastBle connection
 * callbacks. onStartConnect and onConnectFail update only the tip text and progress HUD, and
 * onDisConnected clears the chart views. onConnectSuccess stores the device, service and
 * characteristic in the activity's view model, subscribes to notifications and sends the opening
 * commands. Each notified answer is handled one second later on the main looper. There it changes
 * the shared row counters, the activity's upflag and its currentTv, moving through the stages
 * tv_lyr, tv_lyl, tv_jzr and tv_jzl until uploadVisionData is called.
 */
package it.evviria.adaptica.vision

import android.bluetooth.BluetoothGatt
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException

import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.utils.executeAfter

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Holds only the activity reference. All state it reads and changes lives on the activity (hud,
 * upflag, currentTv, visionMode) and on its measurementViewModel, so these must be set up before
 * connecting. hud must be non-null, or the !! calls throw.
 */
class VisionMeasureConnectCallback(private val activity: VisionMeasureActivity) : BleGattCallback() {

    override fun onStartConnect() {
        // Wraps the view and HUD changes in runOnUiThread so they run on the main thread, whatever
        // thread invokes the callback.
        activity.runOnUiThread {
            //连接状态
            val tvTip = activity.findViewById<TextView>(R.id.tv_tip)
            tvTip.text = "正在连接视力表..."
            // The HUD is shown for the connection attempt. Within this class, only onConnectFail
            // and onDisConnected dismiss it, and each does so only if it is still showing.
            activity.hud!!.show()
        }
    }

    override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
        activity.runOnUiThread {
            // Checking isShowing first means a failure that arrives after the HUD has closed does
            // not call dismiss again.
            if (activity.hud!!.isShowing) {
                activity.hud!!.dismiss()
            }
            val tvTip = activity.findViewById<TextView>(R.id.tv_tip)
            tvTip.text = "连接失败,请重新扫描设备码"
        }
    }

    /**
     * Runs the whole connection setup. It records the device, enables notification on the fixed
     * service and characteristic, and registers the answer handler. It then stores the GATT
     * service and characteristic, writes the open command, and schedules the distance and
     * chart-type commands.
     */
    override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        val tvTip = activity.findViewById<TextView>(R.id.tv_tip)
        tvTip.text = "成功连接视力表"
        activity.measurementViewModel.bleVisionDevice = bleDevice
        // gatt!! throws if the callback delivers no GATT. After it, Kotlin treats gatt as
        // non-null, which is why the later gatt.services and gatt.getService calls need no further
        // check.
        activity.measurementViewModel.enableNotification(
            gatt!!, UUID.fromString("00001805-0000-1000-8000-00805F9B34FB"), UUID.fromString(
                "00002A0F-0000-1000-8000-00805F9B34FB"
            )
        )
        // Blocks the calling thread for 500 ms between enabling notification through the view
        // model and registering the FastBle notify callback. An interruption is swallowed and
        // setup simply continues.
        try {
            Thread.sleep(500)
        } catch (exception: Exception) {
        }

        // Uses the same service and characteristic UUID strings as the enableNotification call
        // above. Every answer the chart sends arrives through onCharacteristicChanged.
        BleManager.getInstance().notify(bleDevice, "00001805-0000-1000-8000-00805F9B34FB", "00002A0F-0000-1000-8000-00805F9B34FB",
            object : BleNotifyCallback() {
                // Nothing happens on subscription success or failure; all behaviour sits in
                // onCharacteristicChanged.
                override fun onNotifySuccess() {

                }

                override fun onNotifyFailure(exception: BleException) {

                }

                override fun onCharacteristicChanged(data: ByteArray) {

                    // Answers are ignored while visionMode is 1; any other value processes them.
                    if (activity.visionMode != 1) {

                        // Processing is posted to the main looper with a 1000 ms delay, so it runs
                        // on the UI thread and can touch views. Each notification becomes its own
                        // task, run one second after it arrives.
                        Handler(Looper.getMainLooper()).postDelayed({
                        // Bytes are decoded with the platform default charset (UTF-8 on Android)
                        // and matched by substring. A payload containing both result:1 and
                        // result:0 would therefore run both branches below, in that order.
                        val str = String(data)
                        // result:1 is counted as a correct answer (rightNum).
                        if (str.contains("result:1")) {

                            // Both counters at zero is treated as the first answer on the row.
                            // This case decides the direction before any counting happens.
                            if (activity.measurementViewModel.rightNum == 0 && activity.measurementViewModel.wrongNum == 0) {

                                //向下模式
                                if (!activity.upflag) {
                                        //当不是最后一排的时候 向下加1
                                        if (activity.measurementViewModel.currentRowNum != activity.measurementViewModel.ecounts.size - 1) {
                                            // In downward mode, a first correct answer on any row
                                            // but the last calls pointDownPerformClick without
                                            // incrementing rightNum. For example, with an ecounts
                                            // of size 10, rows 0 to 8 hand off here, while row 9
                                            // counts the answer instead.
                                            activity.pointDownPerformClick()

                                        } else {
                                            // On the last row (index ecounts.size - 1), the answer
                                            // is counted and randomInLine is called.
                                            activity.measurementViewModel.rightNum += 1
                                            activity.randomInLine()
                                        }

                                } else {
                                    // In upward mode, a correct first answer on row 0 ends the
                                    // current stage. The chain below picks the next stage
                                    // according to which TextView currentTv is.
                                    if (activity.measurementViewModel.currentRowNum == 0) {
                                        // Stage order: tv_lyr sends {SPK:1} and moves to tv_lyl.
                                        // tv_lyl moves to tv_jzr with {SPK:4} when IsDaijing() is
                                        // true, and otherwise uploads. tv_jzr repeats itself with
                                        // {SPK:6} while getCurrentRowNumR2() is below
                                        // getCurrentRowNumR1(), and otherwise moves to tv_jzl with
                                        // {SPK:3}. tv_jzl uploads. The same chain is repeated at
                                        // every point where a stage ends.
                                        if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyr) as TextView) {
                                            activity.measurementViewModel.bleWriteThread(String.format("{SPK:1}"), true)
                                            activity.jumptoMeasure(activity.findViewById(R.id.tv_lyl))
                                        } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyl) as TextView) {
                                            //判断是否有戴睛环节
                                            if (activity.measurementViewModel.IsDaijing()) {
                                                //戴睛
                                                activity.measurementViewModel.bleWriteThread(String.format("{SPK:4}"), true)
                                                activity.jumptoMeasure(activity.findViewById(R.id.tv_jzr))
                                            } else {
                                                //当前是左眼,且没有戴睛,直接上传
                                                activity.measurementViewModel.uploadVisionData()
                                            }

                                        } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzr) as TextView) {
                                            // Example: if R2 returns 3 and R1 returns 5, then 3 <
                                            // 5 and tv_jzr is measured again. With R2 at 5 and R1
                                            // at 5, the stage moves on to tv_jzl.
                                            if (activity.measurementViewModel.getCurrentRowNumR2() < activity.measurementViewModel.getCurrentRowNumR1()) {
                                                activity.measurementViewModel.bleWriteThread(String.format("{SPK:6}"), true)
                                                activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                                            } else {
                                                activity.measurementViewModel.bleWriteThread(String.format("{SPK:3}"), true)
                                                activity.jumptoMeasure(activity.findViewById(R.id.tv_jzl))
                                            }

                                        } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzl) as TextView) {
                                            activity.measurementViewModel.uploadVisionData()
                                        }

                                    } else {
                                        // In upward mode on a row above 0, a correct answer is
                                        // counted and randomInLine is called. Moving up happens
                                        // only on the wrong-answer path.
                                        activity.measurementViewModel.rightNum += 1
                                        activity.randomInLine()

                                    }

                                }


                            } else {
                                //增加正确个数
                                activity.measurementViewModel.rightNum += 1
                                // A row is passed once rightNum reaches eRightcounts at the
                                // current row index, and >= also catches counts that overshoot.
                                // For example, with eRightcounts[row] = 3 and rightNum at 1, the
                                // next correct answer makes 2 and calls randomInLine. The one
                                // after makes 3 and passes the row.
                                if (activity.measurementViewModel.rightNum >= activity.measurementViewModel.eRightcounts[activity.measurementViewModel.currentRowNum]) {


                                    // Passing a row while moving up ends the stage. upflag is
                                    // cleared first, so the next stage starts in downward mode,
                                    // and then the stage chain runs.
                                    if (activity.upflag) {
                                        activity.upflag = false
                                        if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyr) as TextView) {
                                            activity.measurementViewModel.bleWriteThread(String.format("{SPK:1}"), true)
                                            activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_lyl) as TextView)
                                        } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyl) as TextView) {

                                            //判断是否有戴睛环节
                                            if (activity.measurementViewModel.IsDaijing()) {
                                                //戴睛
                                                activity.measurementViewModel.bleWriteThread(String.format("{SPK:4}"), true)
                                                activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                                            } else {
                                                activity.measurementViewModel.uploadVisionData()
                                            }

                                        } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzr) as TextView) {
                                            if (activity.measurementViewModel.getCurrentRowNumR2() < activity.measurementViewModel.getCurrentRowNumR1()) {
                                                activity.measurementViewModel.bleWriteThread(String.format("{SPK:6}"), true)
                                                activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)

                                            } else {
                                                activity.measurementViewModel.bleWriteThread(String.format("{SPK:3}"), true)
                                                activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzl) as TextView)
                                            }


                                        } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzl) as TextView) {
                                            activity.measurementViewModel.uploadVisionData()
                                        }


                                    } else {
                                        //当不是最后一排的时候 向下加1
                                        if (activity.measurementViewModel.currentRowNum != activity.measurementViewModel.ecounts.size - 1) {
                                            // Passing a row in downward mode steps down unless
                                            // this is the last row. upflag is already false in
                                            // this branch, and the assignment keeps it so.
                                            activity.upflag = false
                                            activity.pointDownPerformClick()

                                        } else {
                                            //当在最后一排
                                            if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyr) as TextView) {
                                                // Passing the last row ends the stage through the
                                                // same stage chain, starting from whichever TextView
                                                // currentTv is.
                                                activity.measurementViewModel.bleWriteThread(String.format("{SPK:1}"), true)
                                                activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_lyl) as TextView)

                                            } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyl) as TextView) {
                                                //判断是否有戴睛环节
                                                if (activity.measurementViewModel.IsDaijing()) {

                                                    //戴睛
                                                    activity.measurementViewModel.bleWriteThread(String.format("{SPK:4}"), true)
                                                    activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                                                } else {
                                                    //当前是左眼,且没有戴睛
                                                    activity.measurementViewModel.uploadVisionData()
                                                }


                                            } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzr) as TextView) {
                                                if (activity.measurementViewModel.getCurrentRowNumR2() < activity.measurementViewModel.getCurrentRowNumR1()) {
                                                    activity.measurementViewModel.bleWriteThread(String.format("{SPK:6}"), true)
                                                    activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)

                                                } else {
                                                    activity.measurementViewModel.bleWriteThread(String.format("{SPK:3}"), true)
                                                    activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzl) as TextView)
                                                }

                                            } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzl) as TextView) {
                                                activity.measurementViewModel.uploadVisionData()
                                            }
                                        }
                                    }

                                } else {
                                    // The row is not yet passed, so randomInLine is called and
                                    // counting continues on the same row.
                                    activity.randomInLine()
                                }


                            }


                        }
                        // This check is independent of result:1 rather than an else. result:0 is
                        // handled as a wrong answer.
                        if (str.contains("result:0")) {
                            // A wrong answer on row 0 ends the stage at once through the stage
                            // chain, without touching wrongNum.
                            if (activity.measurementViewModel.currentRowNum == 0) {

                                if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyr) as TextView) {
                                    activity.measurementViewModel.bleWriteThread(String.format("{SPK:1}"), true)
                                    activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_lyl) as TextView)
                                } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyl) as TextView) {
                                    //判断是否有戴睛环节
                                    if (activity.measurementViewModel.IsDaijing()) {
                                        //戴睛
                                        activity.measurementViewModel.bleWriteThread(String.format("{SPK:4}"), true)
                                        activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                                    } else {
                                        //当前是左眼,且没有戴睛
                                        activity.measurementViewModel.uploadVisionData()
                                    }

                                } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzr) as TextView) {
                                    if (activity.measurementViewModel.getCurrentRowNumR2() < activity.measurementViewModel.getCurrentRowNumR1()) {
                                        activity.measurementViewModel.bleWriteThread(String.format("{SPK:6}"), true)
                                        activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                                    } else {
                                        activity.measurementViewModel.bleWriteThread(String.format("{SPK:3}"), true)
                                        activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzl) as TextView)
                                    }

                                } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzl) as TextView) {
                                    activity.measurementViewModel.uploadVisionData()
                                }
                            } else {
                                //增加错误个数
                                activity.measurementViewModel.wrongNum = activity.measurementViewModel.wrongNum + 1
                                // Uses ==, so the move fires only when wrongNum equals
                                // eWrongcounts at the current row exactly. For example, with a
                                // threshold of 2, the second wrong answer triggers it.
                                if (activity.measurementViewModel.wrongNum == activity.measurementViewModel.eWrongcounts[activity.measurementViewModel.currentRowNum]) {


                                    // This check always holds here, since row 0 was handled above.
                                    // It sets upflag so that later correct answers follow the
                                    // upward branches, then calls pointUpPerformClick.
                                    if (activity.measurementViewModel.currentRowNum != 0) {
                                        activity.upflag = true
                                        activity.pointUpPerformClick()
                                    }


                                } else {
                                    // Below the threshold, randomInLine is called and the row
                                    // continues.
                                    activity.randomInLine()
                                }

                            }
                        }
                        }, 1000)
                    }

                }
            })

        // Shows the HUD again after setup. Within this class, only onConnectFail and
        // onDisConnected dismiss it.
        activity.hud!!.show()
        // Indexing services[1] requires the device to expose at least two services; with fewer,
        // the list access throws.
        val Listch = gatt.services[1]
        // getService returns null when the device lacks this service, and the getCharacteristic
        // call below then throws. The service and characteristic are stored on the view model
        // before the first bleWriteThread call.
        val listBLE = gatt.getService(UUID.fromString("00001805-0000-1000-8000-00805F9B34FB"))
        activity.measurementViewModel.bleService = listBLE
        val Chara = listBLE.getCharacteristic(UUID.fromString("00002A0F-0000-1000-8000-00805F9B34FB"))
        activity.measurementViewModel.bleCharacteristic = Chara
        // {service:open} is written first. The distance and chart-type commands follow after a 500
        // ms delay.
        activity.measurementViewModel.bleWriteThread("{service:open}", true)

        try {
            // Both commands are scheduled with the same 500 ms delay. visiondist and visionkind
            // must be valid indexes into itemDistinceCMD and itemSkindCMD, or the lookup throws
            // when the task runs.
            executeAfter(500, TimeUnit.MILLISECONDS) {
                activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.itemDistinceCMD[activity.measurementViewModel.visiondist], true)
            }
            executeAfter(500, TimeUnit.MILLISECONDS) { activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.itemSkindCMD[activity.measurementViewModel.visionkind], true) }
        } catch (e: Exception) {
        }

    }

    /**
     * Resets the screen after any disconnect, active or not. It dismisses the HUD if it is
     * showing, shows the disconnected tip, and clears and hides the chart containers.
     */
    override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        if (activity.hud!!.isShowing) {
            activity.hud!!.dismiss()
        }
        val tvTip = activity.findViewById<TextView>(R.id.tv_tip)
        tvTip.text = "连接断开"
        // tvTip2 is the same tv_tip view looked up again. Setting it VISIBLE ensures the tip shows
        // even if it had been hidden.
        val tvTip2 = activity.findViewById<TextView>(R.id.tv_tip)
        tvTip2.visibility = View.VISIBLE

        // viewShow is emptied with removeAllViews before both viewShow and viewShowBottom are set
        // INVISIBLE, which hides them but keeps their layout space.
        activity.findViewById<LinearLayout>(R.id.viewShow).removeAllViews()
        activity.findViewById<LinearLayout>(R.id.viewShow).visibility = View.INVISIBLE
        activity.findViewById<LinearLayout>(R.id.viewShowBottom).visibility = View.INVISIBLE
    }
}

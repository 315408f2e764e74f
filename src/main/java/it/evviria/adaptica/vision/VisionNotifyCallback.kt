/*
 * Turns each BLE notification from the measuring device into one step of a row-based vision test
 * run by VisionMeasureActivity and its measurementViewModel. A payload containing "result:1"
 * counts as a correct answer and one containing "result:0" as a wrong answer. The per-row counters
 * rightNum and wrongNum are compared with eRightcounts and eWrongcounts at currentRowNum to choose
 * between staying in the row (randomInLine), stepping with pointDownPerformClick or
 * pointUpPerformClick, or ending the current item. The activity's upflag records an upward step
 * caused by too many errors, so the next passed row ends the item. Ending an item sends an SPK
 * command over BLE and jumps to the next TextView, or uploads the data.
 */
package it.evviria.adaptica.vision

import android.view.View
import android.widget.TextView

import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.exception.BleException

import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.utils.executeAfter

import java.util.concurrent.TimeUnit

/**
 * Holds no state of its own: every counter, flag and view it reads or writes belongs to the
 * activity or its measurementViewModel.
 */
class VisionNotifyCallback(private val activity: VisionMeasureActivity) : BleNotifyCallback() {
    override fun onCharacteristicChanged(data: ByteArray) {
        // visionMode is checked once, before the delay, so a mode change during the 500 ms does
        // not stop an already scheduled step.
        if (activity.visionMode == 1) {
            return
        }
        // Each notification schedules its own delayed block, so the state of the activity and view
        // model is read when the block runs, not when the data arrived.
        executeAfter(500L, TimeUnit.MILLISECONDS) {
            // The bytes are decoded with the platform default charset, and matching uses contains,
            // so extra text around "result:1" or "result:0" is tolerated.
            val content = String(data)

            if (content.contains("result:1")) {
                // rightNum and wrongNum both at 0 marks the first answer in the current row.
                if (activity.measurementViewModel.rightNum == 0 && activity.measurementViewModel.wrongNum == 0) { //本行第一次作答
                    // Without upflag, a correct first answer in any row but the last calls
                    // pointDownPerformClick at once, without counting it in rightNum.
                    if (!activity.upflag) {
                        if (activity.measurementViewModel.currentRowNum != activity.measurementViewModel.ecounts.size - 1) {
                            activity.pointDownPerformClick()
                        } else {
                            // On the last row (index ecounts.size - 1) there is nowhere further to
                            // go, so the answer is counted and the row keeps testing.
                            activity.measurementViewModel.rightNum++
                            activity.randomInLine()
                        }
                    } else {
                        // With upflag set, a correct first answer on row 0 ends the item, because
                        // there is no row above to retreat to.
                        if (activity.measurementViewModel.currentRowNum == 0) { //第0行，直接进入下一项测量
                            activity.upflag = false
                            // Item order: tv_lyr leads to tv_lyl, tv_lyl leads to tv_jzr or to
                            // upload, tv_jzr repeats or leads to tv_jzl, and tv_jzl uploads. Views
                            // are matched by reference against currentTv, so if currentTv is none
                            // of the four, nothing happens.
                            if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyr) as TextView) {
                                // String.format with no arguments returns the literal unchanged;
                                // the braces are not format specifiers.
                                activity.measurementViewModel.cmd = String.format("{SPK:1}")
                                activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                                activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_lyl) as TextView)
                            } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyl) as TextView) {
                                // When IsDaijing() is false, the sequence stops after tv_lyl and
                                // goes straight to uploadVisionData.
                                if (activity.measurementViewModel.IsDaijing()) { //戴镜
                                    activity.measurementViewModel.cmd = String.format("{SPK:4}")
                                    activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                                    activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                                } else {
                                    activity.measurementViewModel.uploadVisionData()
                                }
                            } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzr) as TextView) {
                                // tv_jzr can run again: with currentRowNumR1 = 5 and
                                // currentRowNumR2 = 3 it sends SPK:6 and re-enters tv_jzr, while
                                // currentRowNumR2 = 5 moves on to tv_jzl.
                                if (activity.measurementViewModel.currentRowNumR2 < activity.measurementViewModel.currentRowNumR1) {
                                    activity.measurementViewModel.cmd = String.format("{SPK:6}")
                                    activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                                    activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                                } else { //进入下一项测量左镜
                                    activity.measurementViewModel.cmd = String.format("{SPK:3}")
                                    activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                                    activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzl) as TextView)
                                }
                            } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzl) as TextView) { //测量结束，上传数据
                                activity.measurementViewModel.uploadVisionData()
                            }
                        } else {
                            // On a row other than 0, with upflag set, the first correct answer is
                            // counted and testing stays in the row.
                            activity.measurementViewModel.rightNum++
                            activity.randomInLine()
                        }
                    }
                } else {
                    // The answer is counted before the threshold test. With eRightcounts[row] = 2,
                    // a first correct answer took rightNum to 1 and this one takes it to 2, which
                    // meets the requirement.
                    activity.measurementViewModel.rightNum++
                    if (activity.measurementViewModel.rightNum >= activity.measurementViewModel.eRightcounts[activity.measurementViewModel.currentRowNum]) { //本行答对次数已达要求
                        // Passing a row that was reached by stepping up after errors ends the
                        // item. upflag is cleared first so the next item starts without it.
                        if (activity.upflag) {
                            activity.upflag = false
                            if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyr) as TextView) {
                                activity.measurementViewModel.cmd = String.format("{SPK:1}")
                                activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                                activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_lyl) as TextView)
                            } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyl) as TextView) {
                                if (activity.measurementViewModel.IsDaijing()) { //戴镜
                                    activity.measurementViewModel.cmd = String.format("{SPK:4}")
                                    activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                                    activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                                } else {
                                    activity.measurementViewModel.uploadVisionData()
                                }
                            } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzr) as TextView) {
                                if (activity.measurementViewModel.currentRowNumR2 < activity.measurementViewModel.currentRowNumR1) {
                                    activity.measurementViewModel.cmd = String.format("{SPK:6}")
                                    activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                                    activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                                } else { //进入下一项测量左镜
                                    activity.measurementViewModel.cmd = String.format("{SPK:3}")
                                    activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                                    activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzl) as TextView)
                                }
                            } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzl) as TextView) { //测量结束，上传数据
                                activity.measurementViewModel.uploadVisionData()
                            }
                        } else {
                            // Without upflag, a passed row that is not the last clears upflag and
                            // calls pointDownPerformClick.
                            if (activity.measurementViewModel.currentRowNum != activity.measurementViewModel.ecounts.size - 1) { //不是最后一行，显示下一行
                                activity.upflag = false
                                activity.pointDownPerformClick()
                            } else { //最后一行，进入下一项测量
                                // A passed last row ends the item with the same sequence of SPK
                                // commands and jumps used above.
                                if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyr) as TextView) {
                                    activity.measurementViewModel.cmd = String.format("{SPK:1}")
                                    activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                                    activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_lyl) as TextView)
                                } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyl) as TextView) {
                                    if (activity.measurementViewModel.IsDaijing()) { //戴镜
                                        activity.measurementViewModel.cmd = String.format("{SPK:4}")
                                        activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                                        activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                                    } else {
                                        activity.measurementViewModel.uploadVisionData()
                                    }
                                } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzr) as TextView) {
                                    if (activity.measurementViewModel.currentRowNumR2 < activity.measurementViewModel.currentRowNumR1) {
                                        activity.measurementViewModel.cmd = String.format("{SPK:6}")
                                        activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                                        activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                                    } else { //进入下一项测量左镜
                                        activity.measurementViewModel.cmd = String.format("{SPK:3}")
                                        activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                                        activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzl) as TextView)
                                    }
                                } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzl) as TextView) { //测量结束，上传数据
                                    activity.measurementViewModel.uploadVisionData()
                                }
                            }
                        }
                    } else { //行内继续随机测
                        // The row is not yet passed, so randomInLine shows another symbol in the
                        // same row.
                        activity.randomInLine()
                    }
                }
            }
            // This test is independent of the "result:1" block, so a payload containing both
            // strings runs both blocks in turn.
            if (content.contains("result:0")) {
                // Any wrong answer on row 0 ends the item and clears upflag, following the same
                // item order as the correct-answer paths.
                if (activity.measurementViewModel.currentRowNum == 0) {  //第0行答错，直接进入下一项测量
                    activity.upflag = false
                    if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyr) as TextView) {
                        activity.measurementViewModel.cmd = String.format("{SPK:1}")
                        activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                        activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_lyl) as TextView)
                    } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_lyl) as TextView) {
                        if (activity.measurementViewModel.IsDaijing()) { //戴镜
                            activity.measurementViewModel.cmd = String.format("{SPK:4}")
                            activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                            activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                        } else {
                            activity.measurementViewModel.uploadVisionData()
                        }
                    } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzr) as TextView) {
                        if (activity.measurementViewModel.currentRowNumR2 < activity.measurementViewModel.currentRowNumR1) {
                            activity.measurementViewModel.cmd = String.format("{SPK:6}")
                            activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                            activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzr) as TextView)
                        } else { //进入下一项测量左镜
                            activity.measurementViewModel.cmd = String.format("{SPK:3}")
                            activity.measurementViewModel.bleWriteThread(activity.measurementViewModel.cmd!!, true)
                            activity.jumptoMeasure(activity.findViewById<View>(R.id.tv_jzl) as TextView)
                        }
                    } else if (activity.currentTv == activity.findViewById<View>(R.id.tv_jzl) as TextView) { //测量结束，上传数据
                        activity.measurementViewModel.uploadVisionData()
                    }
                } else { //记录错误次数
                    // A wrong answer is counted before it is compared with eWrongcounts at the
                    // current row.
                    activity.measurementViewModel.wrongNum++
                    if (activity.measurementViewModel.wrongNum == activity.measurementViewModel.eWrongcounts[activity.measurementViewModel.currentRowNum]) { //达到本行错误次数上限
                        if (activity.measurementViewModel.currentRowNum != 0) {
                            // upflag is set before pointUpPerformClick so that the next correct
                            // completion ends the item.
                            activity.upflag = true
                            activity.pointUpPerformClick()
                        }
                    } else { //行内继续随机测
                        // Below the error limit, testing stays in the same row.
                        activity.randomInLine()
                    }
                }
            }
        }
    }

    /**
     * Subscription failure and success are both ignored, so a failed subscription produces no
     * callback here and the test simply receives no answers.
     */
    override fun onNotifyFailure(exception: BleException) {}
    override fun onNotifySuccess() {}

}

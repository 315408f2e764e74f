/*
 * Runs on the UI thread for each tick of a JumpToMeasureTask, adding 10 to the activity's progress
 * value and copying it to the progress HUD. When the value reads exactly 50 before the increment,
 * it cancels the timer, resets the right and wrong counts, shows the start value chosen from
 * preferences, and sends a pointto command over Bluetooth before starting the read thread.
 */
package it.evviria.adaptica.vision

import it.evviria.adaptica.baseadaptica.AdapticaPreferences

class JumpToMeasureRunnable(val task: JumpToMeasureTask): Runnable {
    override fun run() {

        // The check runs before the increment, so from 0 it fires on the sixth tick; a value that
        // steps past 50 never triggers it.
        if (task.activity.progressvalue == 50) {
            task.timer.cancel()
            val menuArr = arrayOf("3.8", "3.9", "4.0", "4.1", "4.2", "4.3", "4.4", "4.5", "4.6", "4.7", "4.8", "4.9", "5.0", "5.1")
            val startMenuArr = arrayOf("4.0", "4.1", "4.2", "4.3", "4.4", "4.5", "4.6", "4.7", "4.8", "4.9", "5.0", "5.1", "5.2", "5.3")

            task.activity.measurementViewModel.rightNum = 0
            task.activity.measurementViewModel.wrongNum = 0

            task.activity.currentTv = task.tv
            task.activity.hidehud = false
            val visionDistince: Int =
                AdapticaPreferences.readVisionDistince()
            val startIndex: Int = AdapticaPreferences.readStartVisionIndex()

            // Distance 0 picks the list starting at 3.8 and any other value picks the one starting
            // at 4.0, so startIndex 2 shows "4.0" or "4.2"; both lists hold 14 entries.
            if (visionDistince == 0) {
                task.tv.text = menuArr[startIndex]
            } else {
                task.tv.text = startMenuArr[startIndex]
            }

            task.activity.saveCurrentNum(
                task.tv,
                startIndex,
                false
            )
            // Produces text like {pointto:X:N}, where X is valuearr5 at the same start index and N
            // is the current column number.
            task.activity.measurementViewModel.cmd = String.format(
                "{pointto:%s:%d" + '}',
                task.activity.measurementViewModel.valuearr5!![startIndex],
                task.activity.measurementViewModel.currentColumnNum
            )
            task.activity.measurementViewModel!!.bleWriteThread(task.activity.measurementViewModel!!.cmd!!, true)
            task.activity.measurementViewModel!!.bleReadThread()
        }
        // This runs on every tick, including the one that cancels the timer, so the bar ends at
        // 60.
        task.activity.progressvalue += 10
        //we update the progress
        task.activity.phud!!.progress = task.activity.progressvalue

    }
}

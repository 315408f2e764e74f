/*
 * Timer task that, on each tick, posts a JumpToMeasureRunnable to the activity's UI thread,
 * carrying the activity, timer and target text view.
 */
package it.evviria.adaptica.vision

import android.widget.TextView

import java.util.Timer
import java.util.TimerTask

class JumpToMeasureTask(val activity: VisionMeasureActivity, val timer: Timer, val tv: TextView): TimerTask() {
    override fun run() {
        activity.runOnUiThread(JumpToMeasureRunnable(this))
    }
}

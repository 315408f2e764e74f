/*
 * Shows a message as a toast with a custom layout, keeping the last shown toast in shared state so
 * that each new call cancels the one before it.
 */
package unnamed

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import it.evviria.adaptica.measurement.R

class ToastUtils {
    companion object {
        val TAG = "ToastUtils"
        /**
         * Shared by every caller; holds the toast shown last so the next call can cancel it.
         */
        var lastToast: Toast? = null
        fun show(activity: Activity?, msg: String?, length: Int = Toast.LENGTH_SHORT) {
            // A null message skips everything, so nothing is shown and the previous toast stays
            // visible.
            msg?.let {
                var customText: TextView? = null
                try {
                    // With a null activity the inflater and layout are null.
                    val inflater = activity?.applicationContext?.let { ctx -> LayoutInflater.from(ctx) }
                    val customLayout = inflater?.inflate(
                        R.layout.custom_toast,
                        activity?.findViewById<ViewGroup>(R.id.customToastLayout)
                    )
                    customText = customLayout?.findViewById(R.id.customToastTitle)
                    customText?.text = msg
                    val toast = Toast.makeText(activity?.applicationContext, it, length)
                    // Anchored to the bottom edge, raised 80 pixels.
                    toast.setGravity(Gravity.BOTTOM, 0, 80)
                    toast.view = customLayout
                    // Only one toast is visible at a time: replace the previous one
                    lastToast?.cancel()
                    lastToast = toast
                    toast.show()
                } catch (e: Exception) {
                    // Failures are only logged, and lastToast keeps its old value if the error
                    // comes before it is reassigned.
                    Log.e(TAG, e.message ?: "")
                }
            }
        }
    }

}

/*
 * View click handler holding one dialog from construction; any click on the view closes that
 * dialog.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.app.Dialog
import android.view.View

class InfoDialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}

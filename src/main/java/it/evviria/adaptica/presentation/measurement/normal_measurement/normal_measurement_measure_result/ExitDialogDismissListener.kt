/*
 * One shared stateless instance; any click closes the dialog that reported it, whatever the
 * button.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.content.DialogInterface

object ExitDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}

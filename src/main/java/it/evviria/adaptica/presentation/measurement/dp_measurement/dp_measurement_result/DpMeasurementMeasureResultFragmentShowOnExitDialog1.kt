/*
 * Listener for the exit dialog that runs the supplied callback with the dialog, and dismisses the
 * dialog only after the callback returns.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.content.DialogInterface

internal class DpMeasurementMeasureResultFragmentShowOnExitDialog1(
    private val onPositiveButtonClickListener: (dialogInterface: DialogInterface) -> Unit,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        onPositiveButtonClickListener(di)
        di.dismiss()
    }

}

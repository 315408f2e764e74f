/*
 * Listener for the exit dialog that only dismisses it and runs no other action.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.content.DialogInterface

internal object DpMeasurementMeasureResultFragmentShowOnExitDialog2 :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}

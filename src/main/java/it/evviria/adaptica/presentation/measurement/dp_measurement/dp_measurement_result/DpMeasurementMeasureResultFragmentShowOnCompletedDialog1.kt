/*
 * Listener for the completion dialog that only dismisses it, whatever button index is passed.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.content.DialogInterface

internal object DpMeasurementMeasureResultFragmentShowOnCompletedDialog1 :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}

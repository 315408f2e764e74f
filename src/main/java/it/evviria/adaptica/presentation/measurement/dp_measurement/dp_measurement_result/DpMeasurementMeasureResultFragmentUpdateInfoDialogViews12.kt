/*
 * Click listener for a view in the info dialog that dismisses the dialog and does nothing else.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.app.Dialog
import android.view.View

internal class DpMeasurementMeasureResultFragmentUpdateInfoDialogViews12(
    private val dialog: Dialog,
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()

    }

}

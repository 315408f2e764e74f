/*
 * Closes the info dialog and opens the report PDF if it already exists. Otherwise it records the
 * request and hides the views, and the PDF save callback later opens the PDF and shows the views
 * again.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.app.Dialog
import android.view.View

import it.evviria.adaptica.baseadaptica.data.ScreeningTableThreshold

/**
 * screeningTableThreshold is held as a field, but onClick never reads it.
 */
internal class DpMeasurementMeasureResultFragmentUpdateInfoDialogViewsInlinedApplyLambda1(
    private val dialog: Dialog,
    private val fragment: DpMeasurementMeasureResultFragment,
    private val screeningTableThreshold: ScreeningTableThreshold,
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        if (fragment.hasPdfBeenCreated) {
            fragment.openPdf()
        } else {
            fragment.isWaitingToOpenPdf = true
            fragment.hideViews()
        }
    }

}

/*
 * Closes the dialog, then opens the fragment's PDF at once if it already exists; otherwise it
 * marks the fragment as waiting and hides its views. SavePdfAndCleanUpAction later sees that flag,
 * opens the PDF and shows the views again.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.app.Dialog
import android.view.View

import it.evviria.adaptica.baseadaptica.data.ScreeningTableThreshold

class InfoDialogViewClickListener(
    private val dialog: Dialog,
    private val fragment: NormalMeasurementMeasureResultFragment,
    private val screeningTableThreshold: ScreeningTableThreshold,
) :
    View.OnClickListener {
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

/*
 * Passes the view model's csvResultsString to SharedFolderManager.writeOutput with
 * IgnoreWriteResult and IgnoreWriteError as callbacks, so the Boolean outcome and any Throwable
 * handed to them are discarded.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import it.evviria.adaptica.baseadaptica.shared_folder.SharedFolderManager

object WriteCsvToSharedFolder : (DpMeasurementMeasureResultViewModel) -> Unit {
    override fun invoke(viewModel: DpMeasurementMeasureResultViewModel) {
        SharedFolderManager.writeOutput(viewModel.csvResultsString, IgnoreWriteResult,
            IgnoreWriteError)
    }
}

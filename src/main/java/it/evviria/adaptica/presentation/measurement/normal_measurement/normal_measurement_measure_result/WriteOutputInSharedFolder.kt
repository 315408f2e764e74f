/*
 * Passes the view model's csvResultsString to SharedFolderManager.writeOutput with the no-op
 * result and error callbacks, so whatever outcome writeOutput reports through them is dropped.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import it.evviria.adaptica.baseadaptica.shared_folder.SharedFolderManager

object WriteOutputInSharedFolder : (NormalMeasurementMeasureResultViewModel) -> Unit {
    override fun invoke(viewModel: NormalMeasurementMeasureResultViewModel) {
        with(viewModel) {
            SharedFolderManager.writeOutput(csvResultsString, IgnoreResultCallback, IgnoreErrorCallback)
        }
    }
}

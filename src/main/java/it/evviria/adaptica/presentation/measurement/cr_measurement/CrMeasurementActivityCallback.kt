/*
 * Declares what a host activity must provide to the CR measurement fragments: the shared view
 * model and navigation steps that carry the patient's name and birth date as plain strings.
 */
package it.evviria.adaptica.presentation.measurement.cr_measurement

import it.evviria.adaptica.baseadaptica.SystemStatusActivityCallback
import it.evviria.adaptica.presentation.measurement.MeasurementViewModel

/**
 * Class that rappresents callbacks from Fragments to its host Activity
 */
interface CrMeasurementActivityCallback : SystemStatusActivityCallback {
    fun getViewModel(): MeasurementViewModel
    fun goToCrPatintFragment()
    fun goToCrMeasurementMeasure(patientName: String, patientDateOfBirth: String)
    fun goToCrMeasurementResult(patientName: String, patientDateOfBirth: String)
}

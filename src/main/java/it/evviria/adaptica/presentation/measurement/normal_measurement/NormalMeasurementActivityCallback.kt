/*
 * Lists what a host must give normal-measurement screens: the MeasurementViewModel, navigation
 * among patient, measure, result and photo-library steps, and an internet check, besides inherited
 * system-status callbacks.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement

import it.evviria.adaptica.baseadaptica.SystemStatusActivityCallback
import it.evviria.adaptica.baseadaptica.data.AgeRange
import it.evviria.adaptica.baseadaptica.data.MeasureImage
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.presentation.measurement.MeasurementViewModel

/**
 * Normal Measurement callback.
 * To be implemented by Activity
 *
 */
interface NormalMeasurementActivityCallback : SystemStatusActivityCallback {
    fun getViewModel(): MeasurementViewModel
    fun goToCrApp(patientName : String, patientDateOfBirth : String)
    fun goToNormalPatientFragment()
    /**
     * Shares its four parameters with goToNormalMeasurementMeasure, so the same age range, measure
     * type and patient details can be handed to either step.
     */
    fun goToNormalMeasurementResult(
        ageRange: AgeRange,
        measureType: MeasureType,
        patientName: String,
        patientDateOfBirth: String
    )
    fun goToNormalMeasurementMeasure(
        ageRange: AgeRange,
        measureType: MeasureType,
        patientName: String,
        patientDateOfBirth: String
    )
    /**
     * Takes one MeasureImage with a Long measurement number.
     */
    fun goToNormalMeasurementPhotoLibrary(
        measurementNumber: Long,
        measureImages: MeasureImage
    )
    fun isInternetAvailable(): Boolean

}

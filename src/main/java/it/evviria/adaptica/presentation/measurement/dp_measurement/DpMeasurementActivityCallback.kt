/*
 * Declares the navigation and shared-state contract that the DP measurement host activity provides
 * to its screens. It covers moves to measure, result and photo-library screens, a hand-off to an
 * external DP app, an internet check, and access to the shared MeasurementViewModel.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement

import it.evviria.adaptica.baseadaptica.SystemStatusActivityCallback
import it.evviria.adaptica.baseadaptica.data.AgeRange
import it.evviria.adaptica.baseadaptica.data.MeasureImage
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.presentation.measurement.MeasurementViewModel

interface DpMeasurementActivityCallback : SystemStatusActivityCallback {

    fun goToDPMeasurementMeasure(
        ageRange: AgeRange,
        measureType: MeasureType,
        patientName: String?,
        patientDateOfBirth: String?,
    )

    /**
     * Gives every screen of the flow the same MeasurementViewModel instance owned by the host.
     */
    fun getViewModel(): MeasurementViewModel

    fun goToDPMeasurementResult(
        ageRange: AgeRange,
        measureType: MeasureType,
        patientName: String?,
        patientDateOfBirth: String?
    )

    fun goToDPMeasurementPhotoLibrary(
        measurementNumber: Long,
        measureImage: MeasureImage,
    )

    fun isInternetAvailable(): Boolean

    /**
     * Unlike goToDPMeasurementMeasure, this takes only an integer configuration and no patient
     * data.
     */
    fun goToDpMeasurementMeasure(measureConfig: Int)

    fun goToDPApp(patientName: String, patientDateOfBirth: String)
}

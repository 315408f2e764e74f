/*
 * Asks the command repository for device status and publishes it through statusMutableLiveData as
 * a Result. It also records which optional features the device reports and then fetches the
 * measurement result. Everything it touches (the repository, the LiveData, the availability flags
 * and lastReadInputConfig) belongs to the view model instance it is invoked with.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

internal object MeasResultStatusRequest: (NormalMeasurementMeasureResultViewModel) -> Unit {
    override fun invoke(invokeClass: NormalMeasurementMeasureResultViewModel) {
        invokeClass.commandRepository.getStatus(
            { statusData ->
                // Without a status code nothing is posted and no result is requested
                statusData.statusError?.let { error ->
                    if (error != 0) {
                        invokeClass.statusMutableLiveData.postValue(Result.failure(Throwable(error.toString())))
                    } else {
                        // Installed package ids: 6 enables CR, 17 enables AI
                        statusData.statusInstalledPackages.forEach { value ->
                            if (value == 6)
                                // These flags are only ever set to true here, so a later status
                                // without the id leaves an earlier true in place.
                                invokeClass.isCrAvailable = true
                            if (value == 17)
                                invokeClass.isAIAvailable = true
                        }

                        invokeClass.statusMutableLiveData.postValue(Result.success(statusData))
                    }

                    // This runs after either status branch, so a nonzero error code still leads to
                    // fetching the result, which goes to onMeasurementResult with the last read
                    // input config.
                    invokeClass.commandRepository.getMeasResult(
                        { invokeClass.onMeasurementResult(it, invokeClass.lastReadInputConfig) },
                        {
                            invokeClass.statusMutableLiveData.postValue(Result.failure(Throwable("99")))
                        },
                        {}
                    )
                }
            },
            {
                invokeClass.statusMutableLiveData.postValue(Result.failure(Throwable("99")))
            }
        )
    }
}

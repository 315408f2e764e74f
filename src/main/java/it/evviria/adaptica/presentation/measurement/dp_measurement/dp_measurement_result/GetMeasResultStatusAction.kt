/*
 * Queries the device status for the result view model, turns installed package codes into feature
 * flags, posts the status or its error code to statusMutableLiveData, and then requests the
 * measurement result for onMeasurementResult. If either request fails, a failure with message "99"
 * is posted.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

internal object GetMeasResultStatusAction : (DpMeasurementMeasureResultViewModel) -> Unit {
    override fun invoke(viewModel: DpMeasurementMeasureResultViewModel) {
        viewModel.commandRepository.getStatus({ statusData ->
            val statusError =  statusData.statusError
            // A null error code skips both the posting and the result request, so the LiveData is
            // left untouched.
            if (statusError != null) {
                when (statusError) {
                    0 -> {
                        for (code in statusData.statusInstalledPackages) {
                            when(code.toInt()) {
                                // Flags are only ever set to true here, and codes other than 6 and
                                // 17 are ignored.
                                6 -> viewModel.isCrAvailable = true
                                17 -> viewModel.isAIAvailable = true
                            }
                        }
                        viewModel.statusMutableLiveData.postValue(Result.success(statusData))
                    }
                    else -> {
                        viewModel.statusMutableLiveData.postValue(Result.failure(Throwable(statusError.toString())))
                    }
                }
                viewModel.commandRepository.getMeasResult({ measureResultData ->
                    viewModel.onMeasurementResult(measureResultData, viewModel.lastReadInputConfig)
                }, { error ->
                    viewModel.statusMutableLiveData.postValue(Result.failure(Throwable("99")))
                }, {
                })
            }
        }, { error ->
            viewModel.statusMutableLiveData.postValue(Result.failure(Throwable("99")))
        })
    }
}

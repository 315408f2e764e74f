/*
 * Backs the patient-data step of a DP measurement. It reads the input configuration from the
 * shared folder in the background, retrying every two seconds on the main looper until a read
 * succeeds or endPolling runs. It also fetches device status and sends the chosen measurement
 * parameters. Each result is posted as a Result to its own LiveData. A combined loading flag stays
 * true until both the first configuration attempt and the status request have finished.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_patient_data

import android.content.Context
import android.os.Handler

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.Disposable

import it.evviria.adaptica.baseadaptica.BaseViewModel
import it.evviria.adaptica.baseadaptica.data.AgeRange
import it.evviria.adaptica.baseadaptica.data.MeasureParametersData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO
import it.evviria.adaptica.baseadaptica.shared_folder.SharedFolderManager
import it.evviria.adaptica.data.dto.MeasurementParametersDTO
import it.evviria.adaptica.presentation.measurement.normal_measurement.NormalMeasurementActivityCallback
import it.evviria.adaptica.utils.executeInBackgroundWithDisposable
import it.evviria.adaptica.utils.safeDispose

class DPMeasurementPatientDataViewModel : BaseViewModel() {

    companion object {
        private const val POLLING_INTERVAL = 2000L
    }

    private var inputConfigDisposable: Disposable? = null
    private var ageRange: AgeRange = AgeRange.AGE_0
    private var measureType: MeasureType = MeasureType.BOTH

    /**
     * Must be set before a status that lists package 17 arrives, or the callback throws
     * UninitializedPropertyAccessException.
     */
    lateinit var measurementActivityCallback: NormalMeasurementActivityCallback
    internal var pollingHandler: Handler? = null
    internal var pollingTask: Runnable? = null
    internal val inputConfigMutableLiveData = MutableLiveData<Result<InputConfigDTO>>()
    val inputConfigLiveData: LiveData<Result<InputConfigDTO>> = inputConfigMutableLiveData
    /**
     * Cleared after the first configuration attempt even when it fails, so later retries do not
     * hold the loading flag on.
     */
    internal var isLoadingConfig = true
    private var isLoadingStatus = true
    private val loadingMutableLiveData = MutableLiveData<Result<Boolean>>()
    val loadingLiveData: LiveData<Result<Boolean>> = loadingMutableLiveData
    private val statusMutableLiveData = MutableLiveData<Result<StatusData>>()
    val statusLiveData: LiveData<Result<StatusData>> = statusMutableLiveData
    private val setMeasParMutableLiveData = MutableLiveData<Result<MeasurementParametersDTO>>()
    val setMeasParLiveData: LiveData<Result<MeasurementParametersDTO>> = setMeasParMutableLiveData

    override fun onCleared() {
        super.onCleared()
        endPolling()
        // Disposes only the latest read, since each retry overwrites this reference.
        inputConfigDisposable.safeDispose()
    }

    fun startPollingForInputConfig(context: Context) {
        pollingHandler = Handler(context.mainLooper)
        pollingTask = Runnable {
            // The callback's argument is true on failure and false on success, matching what
            // getInputConfig passes.
            getInputConfig { error ->
                isLoadingConfig = false
                completeLoading()
                // Retry reading the configuration until it succeeds
                if (pollingHandler != null && pollingTask != null && error) {
                    pollingTask?.let { pollingHandler?.postDelayed(it, POLLING_INTERVAL) }
                }
            }
        }
        // The first read is posted at once; only retries wait POLLING_INTERVAL.
        pollingHandler?.post(pollingTask!!)
    }

    fun endPolling() {
        if (pollingTask != null && pollingHandler != null) {
            // This cancels a pending retry and clears the task, so a read already running
            // schedules no further retry.
            pollingHandler?.removeCallbacks(pollingTask!!)
            pollingTask = null
        }
    }

    fun getStatus() {
        commandRepository.getStatus({ status ->
            status.statusInstalledPackages.forEach { feature ->
                // Installed package 17 enables the AI feature
                when (feature.toInt()) {
                    // Nothing here sets the flag back to false, so a later status without the
                    // package leaves it true.
                    17 -> measurementActivityCallback.getViewModel().isAIAvailable = true
                }
            }
            statusMutableLiveData.postValue(Result.success(status))
            isLoadingStatus = false
            completeLoading()
        }, { error ->
            statusMutableLiveData.postValue(Result.failure(error))
            isLoadingStatus = false
            completeLoading()
        })
    }

    fun getInputConfig(onCompletion: (Boolean) -> Unit) {
        // Each call replaces the stored disposable, so only the latest read can be cancelled.
        inputConfigDisposable = executeInBackgroundWithDisposable {
            SharedFolderManager.readConfiguration({ inputConfigDTO ->
                inputConfigMutableLiveData.postValue(Result.success(inputConfigDTO))
                onCompletion(false)
            }, { error ->
                inputConfigMutableLiveData.postValue(Result.failure(error))
                onCompletion(true)
            })
        }
    }

    fun setMeasPar(mode: String, ageRangeIndex: Int, measureTypeIndex: Int) {
        // Both indexes must follow the enums' declaration order; an index out of range throws
        // ArrayIndexOutOfBoundsException before any command is sent.
        ageRange = AgeRange.values()[ageRangeIndex]
        measureType = MeasureType.values()[measureTypeIndex]

        commandRepository.setMeasPar(
            MeasureParametersData(
                mode,
                ageRange.range,
                measureType.ordinal.toString()
            ), {
                // On success the stored enums are posted rather than anything read back from the
                // device.
                setMeasParMutableLiveData.postValue(
                    Result.success(
                        MeasurementParametersDTO(
                            ageRange,
                            measureType
                        )
                    )
                )
            }, { error ->
                setMeasParMutableLiveData.postValue(Result.failure(error))
            }
        )
    }

    fun completeLoading() {
        // Posts true while either load is pending. For example, config done with status pending
        // gives true, and false only once both are done.
        loadingMutableLiveData.postValue(Result.success(isLoadingConfig || isLoadingStatus))
    }
}

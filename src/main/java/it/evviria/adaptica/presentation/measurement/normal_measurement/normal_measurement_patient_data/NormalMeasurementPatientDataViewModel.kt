/*
 * Loads the input configuration from a shared folder and the device status, and exposes them,
 * along with measurement-parameter results and a combined loading flag, through LiveData. The
 * configuration read runs on a main-looper Handler and is reposted every 2000 ms only while reads
 * fail. The status is fetched from commandRepository once per getStatus call. The loading flag
 * stays true until both the configuration and the status have finished at least once. onCleared
 * stops polling and disposes the last pending read.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_patient_data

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

class NormalMeasurementPatientDataViewModel : BaseViewModel() {
    lateinit var measurementActivityCallback: NormalMeasurementActivityCallback
    private var inputConfigDisposable: Disposable? = null
    private var pollingHandler: Handler? = null
    private var pollingTask: Runnable? = null

    private var ageRange: AgeRange = AgeRange.AGE_0
    private var measureType: MeasureType = MeasureType.BOTH

    private val inputConfigMutableLiveData = MutableLiveData<Result<InputConfigDTO>>()
    val inputConfigLiveData: LiveData<Result<InputConfigDTO>> = inputConfigMutableLiveData

    /**
     * Both flags start true, and each is cleared after its first attempt finishes, whether it
     * succeeded or failed.
     */
    private var isLoadingConfig: Boolean = true
    private var isLoadingStatus: Boolean = true

    private val loadingMutableLiveData = MutableLiveData<Result<Boolean>>()
    val loadingLiveData: LiveData<Result<Boolean>> = loadingMutableLiveData

    private val statusMutableLiveData = MutableLiveData<Result<StatusData>>()
    val statusLiveData: LiveData<Result<StatusData>> = statusMutableLiveData

    private val setMeasParMutableLiveData = MutableLiveData<Result<MeasurementParametersDTO>>()
    val setMeasParLiveData: LiveData<Result<MeasurementParametersDTO>> = setMeasParMutableLiveData

    override fun onCleared() {
        super.onCleared()
        endPolling()
        inputConfigDisposable.safeDispose()
    }

    fun startPollingForInputConfig(context: Context) {
        pollingHandler = Handler(context.mainLooper)

        pollingTask = object : Runnable {
            override fun run() {
                // The callback receives true when the read failed.
                getInputConfig { errorOccurred ->
                    isLoadingConfig = false
                    completeLoading()

                    // Retry reading the configuration only after a failure
                    if (pollingHandler != null && pollingTask != null && errorOccurred) {
                        // endPolling nulls the handler and task, so a read that finishes after
                        // endPolling does not schedule another attempt.
                        pollingTask?.let { pollingHandler?.postDelayed(it, POLLING_INTERVAL) }
                    }
                }
            }
        }

        // The first read is posted at once; only retries wait POLLING_INTERVAL.
        pollingHandler!!.post(pollingTask!!)
    }

    fun endPolling() {
        pollingTask?.let {
            pollingHandler?.removeCallbacks(it)
        }
        // Clearing these fields, not just removing callbacks, is what blocks a retry from a read
        // already in progress.
        pollingTask = null
        pollingHandler = null
    }

    fun getStatus() {
        commandRepository.getStatus(
            onResponse = { statusData ->
                statusData.statusInstalledPackages.forEach {
                    // Any installed-package entry equal to 17 sets isAIAvailable on the activity's
                    // view model; the flag is only ever set true here.
                    if (it.toInt() == 17) {
                        measurementActivityCallback.getViewModel().isAIAvailable = true
                    }
                }

                statusMutableLiveData.postValue(Result.success(statusData))

                isLoadingStatus = false
                completeLoading()
            },
            onError = {
                statusMutableLiveData.postValue(Result.failure(it))

                isLoadingStatus = false
                completeLoading()
            }
        )
    }

    fun getInputConfig(onCompletion: (Boolean) -> Unit) {
        // Each call overwrites the stored disposable, so onCleared disposes only the most recent
        // read. Results use postValue because they arrive off the main thread.
        inputConfigDisposable = executeInBackgroundWithDisposable {
            SharedFolderManager.readConfiguration(
                onCompletion = { inputConfigDTO: InputConfigDTO ->
                    inputConfigMutableLiveData.postValue(Result.success(inputConfigDTO))
                    onCompletion(false)
                },
                onError = {
                    inputConfigMutableLiveData.postValue(Result.failure(it))
                    onCompletion(true)
                }
            )
        }
    }

    fun setMeasPar(mode: String, ageRangeIndex: Int, measureTypeIndex: Int) {
        // Indices are positions in the enums' values() arrays; an out-of-range index throws before
        // any command is sent.
        ageRange = AgeRange.values()[ageRangeIndex]
        measureType = MeasureType.values()[measureTypeIndex]

        commandRepository.setMeasPar(
            measureParametersData = MeasureParametersData(mode, ageRange.range, measureType.ordinal.toString()),
            onResponse = {
                setMeasParMutableLiveData.postValue(Result.success(MeasurementParametersDTO(ageRange, measureType)))
            },
            onError = {
                setMeasParMutableLiveData.postValue(Result.failure(it))
            }
        )
    }

    /**
     * Synchronized because status and config callbacks may arrive on different threads. For
     * example, with config done and status pending, false || true posts success(true).
     */
    @Synchronized
    fun completeLoading() {
        loadingMutableLiveData.postValue(Result.success(isLoadingConfig || isLoadingStatus))
    }

    companion object {
        private const val POLLING_INTERVAL = 2000L
    }
}

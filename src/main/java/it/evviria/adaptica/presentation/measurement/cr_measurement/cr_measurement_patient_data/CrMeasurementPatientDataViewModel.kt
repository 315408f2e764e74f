/*
 * Backs the CR patient-data screen: it asks the command repository for device status, sets the
 * shared AI flag from the installed packages, and polls the shared folder for the input
 * configuration. Every outcome is posted to LiveData as a Result, so observers see both successes
 * and failures. The status callback reads measurementActivityCallback, so that lateinit field must
 * be set before getStatus is called. onCleared ends polling and disposes the current read.
 */
package it.evviria.adaptica.presentation.measurement.cr_measurement.cr_measurement_patient_data

import android.content.Context
import android.os.Handler

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.Disposable

import it.evviria.adaptica.baseadaptica.BaseViewModel
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO
import it.evviria.adaptica.baseadaptica.shared_folder.SharedFolderManager
import it.evviria.adaptica.presentation.measurement.cr_measurement.CrMeasurementActivityCallback
import it.evviria.adaptica.utils.executeInBackgroundWithDisposable
import it.evviria.adaptica.utils.safeDispose

class CrMeasurementPatientDataViewModel : BaseViewModel() {

    /**
     * Holds only the latest background read; each poll overwrites it, so onCleared disposes just
     * the most recent one.
     */
    private var inputConfigDisposable: Disposable? = null
    private var pollingHandler: Handler? = null
    private var pollingTask: Runnable? = null

    override fun onCleared() {
        super.onCleared()
        endPolling()
        inputConfigDisposable.safeDispose()
    }

    lateinit var measurementActivityCallback: CrMeasurementActivityCallback

    private val inputConfigMutableLiveData: MutableLiveData<Result<InputConfigDTO>> = MutableLiveData()
    val inputConfigLiveData: LiveData<Result<InputConfigDTO>> = inputConfigMutableLiveData

    /**
     * Starts true and becomes false once getStatus gets either answer, so loadingLiveData carries
     * false after status has responded.
     */
    private var isLoadingStatus = true

    private val loadingMutableLiveData: MutableLiveData<Result<Boolean>> = MutableLiveData()
    val loadingLiveData: LiveData<Result<Boolean>> = loadingMutableLiveData

    private val statusMutableLiveData: MutableLiveData<Result<StatusData>> = MutableLiveData()
    val statusLiveData: LiveData<Result<StatusData>> = statusMutableLiveData

    fun getStatus() {
        commandRepository.getStatus({ status ->

            // an installed package with id 17 makes the AI features available
            status.statusInstalledPackages.forEach {
                if (it.toInt() == 17)
                    // The flag is only ever set to true here; a status without package 17 leaves
                    // its earlier value unchanged.
                    measurementActivityCallback.getViewModel().isAIAvailable = true
            }

            // postValue rather than setValue lets this callback run off the main thread.
            statusMutableLiveData.postValue(Result.success(status))
            isLoadingStatus = false
            completeLoading()
        },
            {
                statusMutableLiveData.postValue(Result.failure(it))
                isLoadingStatus = false
                completeLoading()
            })
    }

    /**
     * Reads emr_input.csv from the shared folder at once and then every POLLING_INTERVAL until a
     * read succeeds; the configuration read goes to inputConfigLiveData.
     */
    fun startPollingForInputConfig(context: Context) {
        // Each run is posted to the main looper, while the file read itself goes to a background
        // thread in getInputConfig.
        pollingHandler = Handler(context.mainLooper)
        pollingTask = object : Runnable {
            override fun run() {
                // A reschedule happens only on error, so polling stops after the first successful
                // read. Because endPolling nulls pollingTask, a read still in progress will not
                // post again once polling has ended.
                getInputConfig { errorOccurred ->
                    if (pollingHandler != null && pollingTask != null && errorOccurred) {
                        // The delay counts from when the failed read finishes, not from when it
                        // started. A read that fails after 300 ms runs again about 2300 ms after
                        // it began.
                        pollingHandler!!.postDelayed(pollingTask!!, POLLING_INTERVAL)
                    }
                }
            }
        }
        pollingHandler!!.post(pollingTask!!)
    }

    fun endPolling() {
        // Removes a delayed retry that is already queued; a run that has already started finishes
        // its read.
        pollingTask?.let { pollingHandler?.removeCallbacks(it) }
        pollingTask = null
    }

    private fun getInputConfig(onCompletion: (Boolean) -> Unit) {
        inputConfigDisposable = executeInBackgroundWithDisposable {
            SharedFolderManager.readConfiguration({
                inputConfigMutableLiveData.postValue(Result.success(it))
                onCompletion(false)
            }, {
                inputConfigMutableLiveData.postValue(Result.failure(it))
                onCompletion(true)
            })
        }
    }

    /**
     * Called from both getStatus branches, it posts the current isLoadingStatus as a success
     * value.
     */
    fun completeLoading() {
        loadingMutableLiveData.postValue(Result.success(isLoadingStatus))
    }

    companion object {
        /**
         * Milliseconds to wait after a failed configuration read before trying again.
         */
        private const val POLLING_INTERVAL = 2000L
    }
}

/*
 * Drives a corneal-reflex measurement result screen by asking commandRepository for the device
 * status and the measurement result, and posting each success or failure to LiveData for
 * observers. getCrMeasResult records the exam number and date, builds CSV text when an input
 * config was set beforehand, and then chains into getMainImage. getMainImage posts a completed DTO
 * that reads patientName and patientDateOfBirth, so both must be assigned first or the lateinit
 * access throws. insert saves a Measure through the Room-backed repository, and
 * writeOutputInSharedFolder writes the CSV on a background task that onCleared disposes.
 */
package it.evviria.adaptica.presentation.measurement.cr_measurement.cr_measurement_measure_result

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.Disposable
import it.evviria.adaptica.baseadaptica.BaseApplicationViewModel
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.dto.CrMeasureResultDTO
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO
import it.evviria.adaptica.baseadaptica.error_data.ErrorDeserialization
import it.evviria.adaptica.baseadaptica.model.repository.MeasureRepository
import it.evviria.adaptica.baseadaptica.shared_folder.SharedFolderManager
import it.evviria.adaptica.baseadaptica.storage.db.AdapticaRoomDatabase
import it.evviria.adaptica.baseadaptica.storage.db.entity.Measure
import it.evviria.adaptica.data.dto.CrCompletedDTO
import it.evviria.adaptica.utils.executeInBackgroundWithDisposable
import it.evviria.adaptica.utils.ifLet
import it.evviria.adaptica.utils.percentEncoding
import it.evviria.adaptica.utils.safeDispose

class CrMeasurementMeasureResultViewModel(application: Application) : BaseApplicationViewModel(application) {

    private val repository: MeasureRepository

    /**
     * A null config turns off both CSV generation and the shared-folder write, so it must be set
     * before getCrMeasResult runs.
     */
    private var lastReadInputConfig: InputConfigDTO? = null

    private var writeOutputDisposable: Disposable? = null

    lateinit var patientName: String
    lateinit var patientDateOfBirth: String
    /**
     * Stays empty unless a result carries an exam date other than "-1000".
     */
    internal var measureDate = ""

    /**
     * Stays empty until a result arrives while a config is set; writeOutputInSharedFolder writes
     * whatever text it holds at that moment.
     */
    internal var csvResultsString = ""

    /**
     * Holds -1 until getMainImage succeeds, then takes the wall-clock time at which the image
     * arrived, not the time of the exam.
     */
    var measureDateLong = -1L
        private set

    private val statusMutableLiveData = MutableLiveData<Result<StatusData>>()
    val statusLiveData: LiveData<Result<StatusData>> = statusMutableLiveData

    internal val crResultMutableLiveData = MutableLiveData<Result<CrMeasureResultDTO>>()
    val crResultLiveData = crResultMutableLiveData as LiveData<Result<CrMeasureResultDTO>>

    private val crCompletedMutableLiveData = MutableLiveData<Result<CrCompletedDTO>>()
    val crCompletedLiveData = crCompletedMutableLiveData as LiveData<Result<CrCompletedDTO>>

    fun getLastReadInputConfig() = lastReadInputConfig
    fun setLastReadInputConfig(lastReadInputConfig: InputConfigDTO?) {
        this.lastReadInputConfig = lastReadInputConfig
    }

    init {
        val measureDao = AdapticaRoomDatabase.getDatabase(application).measureDao()
        repository = MeasureRepository(measureDao)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing here stops a shared-folder write that is still running once the view model is
        // gone.
        writeOutputDisposable.safeDispose()
    }

    /**
     * Holds -1 until a result brings an exam number other than -1000, and a later sentinel leaves
     * the previous value unchanged.
     */
    var measurementNumber = -1L
        private set

    fun insert() {
        // Only the number, the date and measureDateLong come from this view model; every other
        // argument is a fixed -1 or an empty string.
        val measure = Measure(measurementNumber, -1,-1,measureDate,"","","","","","","", measureDateLong)
        commandRepository.print()
        repository.insert(measure)
    }

    fun getStatus() {
        commandRepository.getStatus({ responseData ->
                statusMutableLiveData.postValue(Result.success(responseData))
            }, { exception ->
                statusMutableLiveData.postValue(Result.failure(exception))
            })
    }

    fun getCrMeasResult() {
        commandRepository.getCrMeasResult({ responseData ->
            if (lastReadInputConfig != null) {
                // Runs before the exam error check, so a result that carries an error code still
                // produces CSV text.
                csvResultsString = SharedFolderManager.generateOutputCsv(responseData, lastReadInputConfig!!)
            }

            responseData.measureResultsRefraction?.mainExam?.let{
                // -1000 marks a missing exam number
                it.examData?.examNumber?.ifLet({ number -> number != -1000L }, { newMeasurementNumber ->
                    measurementNumber = newMeasurementNumber
                })

                // "-1000" marks a missing exam date
                it.examData?.examDate?.let {
                    it.ifLet({ date -> date != "-1000" }, { newMeasurementDate ->
                        measureDate = newMeasurementDate
                    })
                }

                // A missing error code counts as 0, meaning success. Any other value posts a
                // failure whose message is the deserialized code and skips both the packages and
                // the image fetch.
                if ((it.examData?.examErrorCode ?: 0) != 0) {
                    val errorDeserialization = ErrorDeserialization.errorDeserialization(it.examData?.examErrorCode!!)
                    crResultMutableLiveData.postValue(
                        Result.failure(Throwable(errorDeserialization.errorCode.toString())))
                    return@let

                }
                // When packages is null, neither crResult nor crCompleted receives a value, so
                // observers hear nothing for this call.
                it.packages?.let {
                    val crResultDTO = CrMeasureResultDTO(
                        it.cornealReflexPbL?.percentEncoding(),
                        it.cornealReflexPbR?.percentEncoding(),
                        it.cornealReflexPlL?.percentEncoding(),
                        it.cornealReflexPlR?.percentEncoding(),
                        it.cornealReflexPrL?.percentEncoding(),
                        it.cornealReflexPrR?.percentEncoding(),
                        it.cornealReflexResults!!
                    )
                    crResultMutableLiveData.postValue(Result.success(crResultDTO))

                    // The image is requested only after the result has been posted, so crCompleted
                    // always follows a successful crResult.
                    getMainImage()
                }
            }

        }, { exception ->
            crResultMutableLiveData.postValue(Result.failure(exception))
        }) {

        }
    }

    internal fun getMainImage() {
        commandRepository.getMeasImage('0', { measureImage ->
            measureDateLong = System.currentTimeMillis()

            val crCompletedDTO = CrCompletedDTO(
                patientName,
                patientDateOfBirth,
                measurementNumber,
                measureDate,
                measureImage.measureImageLast!!,
                measureDateLong
            )
            crCompletedMutableLiveData.postValue(Result.success(crCompletedDTO))
        }, { exception ->
            crCompletedMutableLiveData.postValue(Result.failure(exception))
        })
    }

    // Shared folder methods

    fun shouldWriteOutputInSharedFolder(): Boolean {
        // Checks only whether a config is present, not whether any CSV text was produced.
        return lastReadInputConfig != null
    }

    fun writeOutputInSharedFolder() {
        writeOutputDisposable = executeInBackgroundWithDisposable {
            // The two empty callbacks mean the outcome of the write is never reported to the UI.
            SharedFolderManager.writeOutput(
                csvResultsString,
                {},
                {})
        }
    }
}

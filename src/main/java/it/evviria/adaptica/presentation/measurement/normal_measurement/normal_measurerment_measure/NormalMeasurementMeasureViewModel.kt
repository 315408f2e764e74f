/*
 * Runs one measurement session. startMeas asks the repository to start, then status is polled over
 * and over: each non-null status ends by calling getMeasStatus again until activity and MStatus
 * are both "0". Each status record becomes a MeasureStatusDTO holding diameters in mm, pupil size
 * and position pairs, a focusing sample, an ok flag and a leg number, and is posted to
 * measurerStatusLiveData. Failures and the final success go to measureCompletedLiveData as a
 * Result. The counters cont and contI persist across polls for the view model's lifetime, and
 * onCleared stops the repository listening.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurerment_measure

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import it.evviria.adaptica.baseadaptica.BaseViewModel
import it.evviria.adaptica.baseadaptica.data.MeasureStatusData
import it.evviria.adaptica.data.dto.MeasureStatusDTO
import it.evviria.adaptica.utils.toOneDigit

class NormalMeasurementMeasureViewModel() : BaseViewModel() {

    /**
     * Counts every status callback, null or not, and is incremented first, so the first callback
     * sees 1; it only drives the leg value.
     */
    private var cont = 0
    /**
     * Incremented at the end of every callback, so it lags cont by one and gives the x value of
     * each focusing sample (0, 1, 2, …).
     */
    private var contI = 0

    private val measurerStatusMutableLiveData = MutableLiveData<MeasureStatusDTO>()
    val measurerStatusLiveData: LiveData<MeasureStatusDTO> = measurerStatusMutableLiveData

    private val measureCompletedMutableLiveData = MutableLiveData<Result<Unit>>()
    val measureCompletedLiveData: LiveData<Result<Unit>> = measureCompletedMutableLiveData

    companion object {
        private const val TAG = "NormalMMViewModel"
        /**
         * Pixels per millimetre: a raw value of 67.1 divided by this gives 10 mm.
         */
        private const val PX_TO_MM_CONVERSION_FACTOR = 6.71f
    }

    fun startMeas() {
        commandRepository.startMeas({ getMeasStatus() },
                                    { measureCompletedMutableLiveData.postValue(Result.failure(it)) })
    }

    private fun getMeasStatus() {
        commandRepository.getMeasStatus(
                { measStatus -> onMeasureStatusDataReceived(measStatus) },
                { measureCompletedMutableLiveData.postValue(Result.failure(it)) })
    }

    private fun onMeasureStatusDataReceived(measStatus: MeasureStatusData) {
        cont++
        val leg = when (cont) {
            5 -> 1
            10 -> 2
            15 -> 3
            20 -> 4
            25 -> 5
            else -> 0
        }
        // A null status posts nothing to the status stream; MStatus "0" ends the session with a
        // failure, and anything else simply polls again.
        if (measStatus.isNull) {
            if (measStatus.measureStatusMStatus == "0") {
                measureCompletedMutableLiveData.postValue(Result.failure(Throwable("Measurement Status = 0")))
            } else {
                getMeasStatus()
            }
        } else {
            Log.d(TAG, measStatus.toString())
            var diamRight: String = "--"
            var xRight: Pair<Float, Float>? = null
            if (measStatus.measureStatusDiamRw.isNotEmpty() && measStatus.measureStatusDiamRh.isNotEmpty()) {
                // The sum is halved with integer division before the float division: w=30 and h=41
                // give 71/2=35, and 35/6.71≈5.22 mm. A non-numeric string makes toInt throw, and a
                // negative average shows "--".
                val r = (measStatus.measureStatusDiamRw.toInt() + measStatus.measureStatusDiamRh.toInt()) / 2 / PX_TO_MM_CONVERSION_FACTOR
                // Width and height are each converted to mm separately, without averaging, and
                // later drive the drawn pupil size.
                xRight = Pair(measStatus.measureStatusDiamRw.toFloat() / PX_TO_MM_CONVERSION_FACTOR,
                              measStatus.measureStatusDiamRh.toFloat() / PX_TO_MM_CONVERSION_FACTOR)
                diamRight = if (r >= 0) r.toOneDigit() else "--"
            }
            var diamLeft = "--"
            var xLeft: Pair<Float, Float>? = null
            if (measStatus.measureStatusDiamLw.isNotEmpty() && measStatus.measureStatusDiamLh.isNotEmpty()) {
                val l = (measStatus.measureStatusDiamLw.toInt() + measStatus.measureStatusDiamLh.toInt()) / 2 / PX_TO_MM_CONVERSION_FACTOR
                diamLeft = if (l >= 0) l.toOneDigit() else "--"
                xLeft = Pair(measStatus.measureStatusDiamLw.toFloat() / PX_TO_MM_CONVERSION_FACTOR,
                             measStatus.measureStatusDiamLh.toFloat() / PX_TO_MM_CONVERSION_FACTOR)
            }
            var pointRight: Pair<Float, Float>? = null
            if (measStatus.measureStatusPosPRx.isNotEmpty() && measStatus.measureStatusPosPRy.isNotEmpty()) {
                // Pupil positions stay in raw units, unlike the diameters.
                pointRight = Pair(measStatus.measureStatusPosPRx.toFloat(), measStatus.measureStatusPosPRy.toFloat())
            }
            val pupilRight = Pair(xRight, pointRight)
            var pointLeft: Pair<Float, Float>? = null
            if (measStatus.measureStatusPosPLx.isNotEmpty() && measStatus.measureStatusPosPLy.isNotEmpty()) {
                pointLeft = Pair(measStatus.measureStatusPosPLx.toFloat(), measStatus.measureStatusPosPLy.toFloat())
            }
            val pupilLeft = Pair(xLeft, pointLeft)
            // Using contI as x turns successive focusing values into a series indexed by poll
            // count; a missing value plots as 0.
            val focusing: Pair<Float, Float> = if (measStatus.measureStatusFocusing.isNotEmpty()) {
                Pair(contI.toFloat(), measStatus.measureStatusFocusing.toFloat())
            } else {
                Pair(contI.toFloat(), 0.00f)
            }
            // Any non-empty value other than exactly "false" counts as ok, so "true" or "1" both
            // give true.
            val status: Boolean = measStatus.measureStatusOk != "false" && measStatus.measureStatusOk.isNotEmpty()
            // -1 marks a missing activity value in the DTO.
            var activity = -1

            if (measStatus.measureStatusActivity.isNotEmpty()) {
                activity = measStatus.measureStatusActivity.toInt()
                // This is the only successful end: it posts success, does not post this last
                // status, and stops polling.
                if (measStatus.measureStatusActivity == "0" && measStatus.measureStatusMStatus == "0") {
                    measureCompletedMutableLiveData.postValue(Result.success(Unit))
                } else {
                    val measStatusDTO = MeasureStatusDTO(
                            diamRight,
                            diamLeft,
                            pupilRight,
                            pupilLeft,
                            focusing,
                            status,
                            activity,
                            leg
                    )
                    // postValue hands the value to the main thread, and LiveData keeps only the
                    // latest value if several posts arrive before dispatch.
                    measurerStatusMutableLiveData.postValue(measStatusDTO)
                    getMeasStatus()
                }
            } else {
                // Without an activity value the status is posted with activity -1 and polling goes
                // on whatever MStatus says.
                val measStatusDTO = MeasureStatusDTO(
                        diamRight,
                        diamLeft,
                        pupilRight,
                        pupilLeft,
                        focusing,
                        status,
                        activity,
                        leg
                )
                measurerStatusMutableLiveData.postValue(measStatusDTO)
                getMeasStatus()
            }
            Log.d(TAG, "MStatus -> " + measStatus.measureStatusMStatus)
        }
        contI++
    }

    override fun onCleared() {
        super.onCleared()
        // Asks the repository to stop its listening when the view model is cleared.
        commandRepository.stopListening()
    }

}

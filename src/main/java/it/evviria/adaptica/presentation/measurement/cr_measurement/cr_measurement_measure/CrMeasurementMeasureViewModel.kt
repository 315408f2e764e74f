/*
 * Runs a device measurement for a selection of both eyes, the left eye or the right eye. Each
 * start method sends the measurement parameters, starts the measurement, then polls the status
 * until the device reports idle, posting each parsed sample to that selection's LiveData. When
 * polling ends, the measurement result is fetched and all three completion flags are overwritten
 * from it. The selection's flag is then posted, and a Unit follows once all three flags are true.
 * The counters cont and contI persist across every poll of every measurement; no shown code resets
 * them.
 */
package it.evviria.adaptica.presentation.measurement.cr_measurement.cr_measurement_measure

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import it.evviria.adaptica.baseadaptica.BaseViewModel
import it.evviria.adaptica.baseadaptica.data.AgeRange
import it.evviria.adaptica.baseadaptica.data.MeasureParametersData
import it.evviria.adaptica.baseadaptica.data.MeasureStatusData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.data.enum_data.CrStatus
import it.evviria.adaptica.data.dto.MeasureStatusDTO
import it.evviria.adaptica.utils.toOneDigit

/**
 * One instance serves all three selections, so the counters and completion flags are shared
 * between them.
 */
class CrMeasurementMeasureViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "CrMMViewModel"
    }

    /**
     * Counts every status response, including initialization responses, across all measurements,
     * and drives signalCurve.
     */
    private var cont = 0
    /**
     * Counts handled responses and supplies the x value of the focus pair; initialization
     * responses also increase it.
     */
    private var contI = 0

    private var ageRange = AgeRange.AGE_2
    private var measureType = MeasureType.BOTH

    /**
     * Overwritten together by getMeasResult and cleared individually when a status for that
     * selection fails.
     */
    internal var bothMeasCompleted = false
    internal var leftMeasCompleted = false
    internal var rightMeasCompleted = false

    private var statusMutableLiveData = MutableLiveData<Result<StatusData>>()
    var statusBothLive: LiveData<Result<StatusData>> = statusMutableLiveData

    private var measStatusBothMutableLiveData = MutableLiveData<Result<MeasureStatusDTO>>()
    var measStatusBothLive: LiveData<Result<MeasureStatusDTO>> = measStatusBothMutableLiveData

    private var measStatusLeftMutableLiveData = MutableLiveData<Result<MeasureStatusDTO>>()
    var measStatusLeftLive: LiveData<Result<MeasureStatusDTO>> = measStatusLeftMutableLiveData

    private var measStatusRightMutableLiveData = MutableLiveData<Result<MeasureStatusDTO>>()
    var measStatusRightLive: LiveData<Result<MeasureStatusDTO>> = measStatusRightMutableLiveData

    /**
     * These three carry a selection's completed flag, posted after its result has been fetched.
     */
    internal var measStatusBothResultMutableLiveData = MutableLiveData<Boolean>()
    var measStatusBothResultLiveData: LiveData<Boolean> = measStatusBothResultMutableLiveData

    internal var measStatusLeftResultMutableLiveData = MutableLiveData<Boolean>()
    var measStatusLeftResultLiveData: LiveData<Boolean> = measStatusLeftResultMutableLiveData

    internal var measStatusRightResultMutableLiveData = MutableLiveData<Boolean>()
    var measStatusRightResultLiveData: LiveData<Boolean> = measStatusRightResultMutableLiveData

    /**
     * Emits a Unit once all three selections are reported complete.
     */
    private val crMeasResultMutableLiveData = MutableLiveData<Unit>()
    var crMeasResultLiveData: LiveData<Unit> = crMeasResultMutableLiveData


    /**
     * Posts the device status wrapped in a Result, success or failure, to statusBothLive.
     */
    fun getStatus() {
        commandRepository.getStatus(
            {
                statusMutableLiveData.postValue(Result.success(it))
            },
            {
                statusMutableLiveData.postValue(Result.failure(it))
            }
        )
    }

    fun startBothMeas() {
        setMeasPar(
            MeasureType.BOTH,
            {
                // A failed status clears this flag, so checkHasFinished treats the selection as
                // not done until a later result sets it again; the failure is still posted.
                if (it.isFailure) bothMeasCompleted = false
                measStatusBothMutableLiveData.postValue(it)
            }, {
                // Runs only when polling sees activity and MStatus both "0". The flag is posted
                // after getMeasResult has refreshed it.
                getMeasResult {
                    measStatusBothResultMutableLiveData.postValue(bothMeasCompleted)
                    checkHasFinished()
                }
            }
        )
    }

    fun startLeftMeas() {
        setMeasPar(
            MeasureType.LEFT_EYE,
            {
                if (it.isFailure) leftMeasCompleted = false
                measStatusLeftMutableLiveData.postValue(it)
            }, {
                getMeasResult {
                    measStatusLeftResultMutableLiveData.postValue(leftMeasCompleted)
                    checkHasFinished()
                }
            }
        )
    }

    fun startRightMeas() {
        setMeasPar(
            MeasureType.RIGHT_EYE,
            {
                if (it.isFailure) rightMeasCompleted = false
                measStatusRightMutableLiveData.postValue(it)
            }, {
                getMeasResult {
                    measStatusRightResultMutableLiveData.postValue(rightMeasCompleted)
                    checkHasFinished()
                }

            }
        )
    }

    /**
     * Chains three device calls: parameters, then start, then status polling. Any failure ends the
     * chain as a failed Result on measureStatusCallback. A parameter error is reported as "CR-APP
     * not available" instead of the repository's throwable.
     */
    private fun setMeasPar(
        measureType: MeasureType,
        measureStatusCallback: (Result<MeasureStatusDTO>) -> Unit,
        measureStatusResultCallback: () -> Unit
    ) {
        this.measureType = measureType
        // The third field is the enum's position as text, so reordering the MeasureType entries
        // changes what is sent.
        commandRepository.setMeasPar(
            MeasureParametersData(
                "6",
                ageRange.range,
                measureType.ordinal.toString()
            ),
            {
                commandRepository.startMeas(
                    {
                        getMeasStatus(measureStatusCallback, measureStatusResultCallback)
                    },
                    {
                        // A start failure passes the repository's throwable through unchanged.
                        measureStatusCallback.invoke(Result.failure(it))
                    }
                )
            },
            {
                measureStatusCallback.invoke(Result.failure(Throwable("CR-APP not available")))
            }
        )
    }

    /**
     * Makes one status request. onMeasureStatusDataReceived decides whether to request again, so
     * polling is a chain of these calls, and a request error ends it.
     */
    internal fun getMeasStatus(
        measureStatusCallback: (Result<MeasureStatusDTO>) -> Unit,
        measureStatusResultCallback: () -> Unit
    ) = commandRepository.getMeasStatus(
        onResponse = {
            onMeasureStatusDataReceived(it, measureStatusCallback, measureStatusResultCallback)
        },
        onError = {
            measureStatusCallback.invoke(Result.failure(it))
        }
    )


    /**
     * Turns one status response into a MeasureStatusDTO, then either polls again or, when activity
     * and MStatus are both "0", calls measureStatusResultCallback and stops. Non-numeric text in a
     * numeric field makes toInt or toFloat throw NumberFormatException.
     */
    private fun onMeasureStatusDataReceived(
        measureStatusData: MeasureStatusData,
        measureStatusCallback: (Result<MeasureStatusDTO>) -> Unit,
        measureStatusResultCallback: () -> Unit
    ) {
        //region Signal curve
        cont++
        val signalCurve = when (cont) {
            // Non-zero only on exactly the 5th, 10th, 15th, 20th and 25th response; for example,
            // cont 12 gives 0, and from the 26th response onward the value stays 0.
            5 -> 1
            10 -> 2
            15 -> 3
            20 -> 4
            25 -> 5
            else -> 0
        }
        //endregion
        //region InitializationStep
        if (measureStatusData.isNull) { //Initialization Step
            // During initialization, MStatus "0" ends polling with a failure, and any other value
            // requests the next status; neither path posts a DTO.
            if (measureStatusData.measureStatusMStatus == "0")
                measureStatusCallback.invoke(Result.failure(Throwable("MStatus error")))
            else
                getMeasStatus(measureStatusCallback, measureStatusResultCallback)
            contI++
            return
        }
        //endregion

        Log.d(TAG, measureStatusData.toString())

        // Initialize pairs
        var pairRightEyeDiameter: Pair<Float, Float>? = null
        var pairLeftEyeDiameter: Pair<Float, Float>? = null
        var pairPointPosR: Pair<Float, Float>? = null
        var pairPointPosL: Pair<Float, Float>? = null
        var pairFocus: Pair<Float, Float>? = null

        // Initialize values
        var rightEyeDiameter = "--"
        var eyeDistance = "--"
        var isFocusOk: Boolean

        // Check right eye diameter
        if (measureStatusData.measureStatusDiamRw.isNotEmpty() &&
            measureStatusData.measureStatusDiamRh.isNotEmpty()
        ) {
            // Integer division runs before the float division: w 40 and h 27 give 67/2 = 33, then
            // 33/6.71f ≈ 4.92, which toOneDigit then formats. A negative result shows "--".
            rightEyeDiameter = ((measureStatusData.measureStatusDiamRw.toInt() + measureStatusData.measureStatusDiamRh.toInt()) / 2 / 6.71f)
                .let { if (it >= 0) it.toOneDigit() else "--" }

            // Keeps width and height separately as floats, without the integer rounding used for
            // the text value.
            pairRightEyeDiameter = Pair(
                measureStatusData.measureStatusDiamRw.toFloat() / 6.71f,
                measureStatusData.measureStatusDiamRh.toFloat() / 6.71f
            )
        }

        // Check left eye diameter
        if (measureStatusData.measureStatusDiamLw.isNotEmpty() &&
            measureStatusData.measureStatusDiamLh.isNotEmpty()
        ) {
            // Uses the same computation as the right eye, but on the left-eye fields, and stores
            // the result as eyeDistance.
            eyeDistance = ((measureStatusData.measureStatusDiamLw.toInt() + measureStatusData.measureStatusDiamLh.toInt()) / 2 / 6.71f)
                .let { if (it >= 0) it.toOneDigit() else "--" }

            pairLeftEyeDiameter = Pair(
                measureStatusData.measureStatusDiamLw.toFloat() / 6.71f,
                measureStatusData.measureStatusDiamLh.toFloat() / 6.71f
            )
        }

        // Check right eye position
        if (measureStatusData.measureStatusPosPRx.isNotEmpty() &&
            measureStatusData.measureStatusPosPRy.isNotEmpty()
        ) {
            // Positions are passed on unscaled.
            pairPointPosR = Pair(
                measureStatusData.measureStatusPosPRx.toFloat(),
                measureStatusData.measureStatusPosPRy.toFloat()
            )
        }

        // Check left eye position
        if (measureStatusData.measureStatusPosPLx.isNotEmpty() &&
            measureStatusData.measureStatusPosPLy.isNotEmpty()
        ) {
            pairPointPosL = Pair(
                measureStatusData.measureStatusPosPLx.toFloat(),
                measureStatusData.measureStatusPosPLy.toFloat()
            )
        }

        // The x value is contI, the count of earlier responses; after one initialization response
        // and one data response it is 2. Without a focusing value, y is 0.
        pairFocus = if (measureStatusData.measureStatusFocusing.isNotEmpty()) {
            Pair(
                contI.toFloat(),
                measureStatusData.measureStatusFocusing.toFloat()
            )
        } else {
            Pair(contI.toFloat(), 0f)
        }
        // Any non-empty value other than "false" counts as in focus, for example "true" or "1".
        isFocusOk =
            when {
                measureStatusData.measureStatusOk == "false" -> false
                measureStatusData.measureStatusOk.isEmpty() -> false
                else -> true
            }

        // Check activity result
        if (measureStatusData.measureStatusActivity.isNotEmpty()) {
            val activity = measureStatusData.measureStatusActivity.toInt()
            // Activity "0" with a non-zero MStatus still posts a sample and keeps polling.
            if (measureStatusData.measureStatusActivity == "0" &&
                measureStatusData.measureStatusMStatus == "0"
            ) {
                measureStatusResultCallback.invoke()
            } else {
                measureStatusCallback.invoke(
                    Result.success(
                        MeasureStatusDTO(
                            rightEyeDiameter,
                            eyeDistance,
                            Pair(pairRightEyeDiameter, pairPointPosR),
                            Pair(pairLeftEyeDiameter, pairPointPosL),
                            pairFocus,
                            isFocusOk,
                            activity,
                            signalCurve
                        )
                    )
                )
                // Polling continues after every response that is not final.
                getMeasStatus(measureStatusCallback, measureStatusResultCallback)
            }
        } else {
            // Without an activity value, the DTO carries -1 and polling continues.
            measureStatusCallback.invoke(
                Result.success(
                    MeasureStatusDTO(
                        rightEyeDiameter,
                        eyeDistance,
                        Pair(pairRightEyeDiameter, pairPointPosR),
                        Pair(pairLeftEyeDiameter, pairPointPosL),
                        pairFocus,
                        isFocusOk,
                        -1,
                        signalCurve
                    )
                )
            )
            getMeasStatus(measureStatusCallback, measureStatusResultCallback)
        }

        // Runs after either branch, including the final one; the initialization return skips it.
        Log.d(TAG, "MStatus -> ${measureStatusData.measureStatusMStatus}")
        contI++
    }

    /**
     * crStatus entries 0, 1 and 2 map to both, left and right. On an error all three flags are
     * cleared and onCrStatusResult still runs, so a result is posted and completion is checked.
     */
    internal fun getMeasResult(onCrStatusResult: () -> Unit) =
        commandRepository.getMeasResult(
            onResponse = {
                val crStatus = it.measureResultCrStatus
                bothMeasCompleted = crStatus[0] == CrStatus.CHOSEN_ON
                leftMeasCompleted = crStatus[1] == CrStatus.CHOSEN_ON
                rightMeasCompleted = crStatus[2] == CrStatus.CHOSEN_ON
                onCrStatusResult()
            },
            onError = {
                Log.e(TAG, "getMeasResult error", it)
                bothMeasCompleted = false
                leftMeasCompleted = false
                rightMeasCompleted = false
                onCrStatusResult()
            },
            onResponseJson = { }
        )

    /**
     * A single getMeasResult response sets all three flags at once, so finishing one selection can
     * complete the whole set.
     */
    internal fun checkHasFinished() {
        if (bothMeasCompleted && leftMeasCompleted && rightMeasCompleted) {
            crMeasResultMutableLiveData.postValue(Unit)
        }
    }

}

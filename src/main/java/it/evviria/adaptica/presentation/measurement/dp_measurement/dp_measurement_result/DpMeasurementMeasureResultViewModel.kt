/*
 * Turns one finished measurement into a filled report and a stored record. getMeasResult asks
 * commandRepository, in the background, for the result data. onMeasurementResult replaces each
 * %-token in svgString with a formatted value or the "not available" string, builds the screening
 * verdict for the current ageRange, and posts a MeasureResultObject or an error through LiveData
 * before requesting the pupil image. onMeasurementImage may send that image to a cloud endpoint
 * and, when the final image is present, posts the completion data. Callers must set svgString, the
 * patient fields, ageRange and lastReadInputConfig before fetching, and call insert or
 * writeOutputInSharedFolder only after the result arrives, since both read state that the result
 * fills in.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.app.Application
import android.content.res.Resources
import android.text.TextUtils.htmlEncode
import android.util.Log

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.baseadaptica.BaseAdapticaApplication
import it.evviria.adaptica.baseadaptica.BaseApplicationViewModel
import it.evviria.adaptica.baseadaptica.data.AgeRange
import it.evviria.adaptica.baseadaptica.data.MeasureImage
import it.evviria.adaptica.baseadaptica.data.MeasureResultObject
import it.evviria.adaptica.baseadaptica.data.MeasureResultValueData
import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.ScreeningTableThreshold
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO
import it.evviria.adaptica.baseadaptica.error_data.ErrorData
import it.evviria.adaptica.baseadaptica.error_data.ErrorDeserialization
import it.evviria.adaptica.baseadaptica.model.repository.MeasureRepository
import it.evviria.adaptica.baseadaptica.shared_folder.SharedFolderManager
import it.evviria.adaptica.baseadaptica.storage.db.AdapticaRoomDatabase
import it.evviria.adaptica.baseadaptica.storage.db.entity.Measure
import it.evviria.adaptica.baseadaptica.extractResultAsString
import it.evviria.adaptica.data.dto.MeasurementCompletedDTO
import it.evviria.adaptica.data.endpoint.MeasurementEndpoint
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.utils.executeInBackgroundWithDisposable
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.safeDispose
import it.evviria.adaptica.utils.toOneDigit
import it.evviria.adaptica.utils.toTwoDigit

/**
 * Holds the state of one measurement across calls. Values written by onMeasurementResult
 * (measurementNumber, measureDate, screeningThreshold, measureResult, examErrorCode,
 * measureResultObject) are later read by onMeasurementImage, insert and the LiveData observers, so
 * a second result on the same instance overwrites them.
 */
class DpMeasurementMeasureResultViewModel(application: Application) :
    BaseApplicationViewModel(application) {

    /**
     * Must stay declared above measureDate: property initializers run in order, and measureDate's
     * initializer calls getString, which reads this field.
     */
    private val resources: Resources = application.resources

    /**
     * Set only when onMeasurementImage receives an image whose last frame is present; stays null
     * otherwise.
     */
    var pupilImages: MeasureImage? = null
        private set
    /**
     * Holds its initial value until the screening branch of onMeasurementResult replaces it with
     * extractResultAsString of the thresholds; insert stores whatever it holds at that moment.
     */
    private var measureResult = "000000"

    var patientName: String = ""
    var patientDateOfBirth: String = ""
    /**
     * Stays -1 until the exam data carries an exam number.
     */
    var measurementNumber: Long = -1
        private set
    var ageRange: AgeRange = AgeRange.AGE_0
    var measureType = MeasureType.BOTH
    /**
     * Replaced by the exam date string from the result; until then insert stores the "not
     * available" text.
     */
    private var measureDate = getString(R.string.na)
    /**
     * Set to the wall-clock time when the final image arrives, not to the exam date; insert stores
     * it and the completion data carries it.
     */
    var measureDateLong: Long = -1
        private set
    /**
     * Null until both screening lists arrive; in that case insert falls back to "not available"
     * for every threshold column.
     */
    private var screeningThreshold: ScreeningTableThreshold? = null
    /**
     * -1 when the exam data has no error code; onMeasurementImage compares it against three
     * specific codes.
     */
    private var examErrorCode = -1

    /**
     * Nothing in this class posts to it; observers read it through statusLiveData.
     */
    internal val statusMutableLiveData = MutableLiveData<Result<StatusData>>()
    val statusLiveData: LiveData<Result<StatusData>> = statusMutableLiveData

    /**
     * Receives either a success with the MeasureResultObject or a failure. A failure comes from
     * the repository error callback, from the exam error code, or from a failed image request, and
     * in the last two cases its message is an error code string.
     */
    private val measureResultMutableLiveData = MutableLiveData<Result<MeasureResultObject>>()
    val measureResultLiveData: LiveData<Result<MeasureResultObject>> =
        measureResultMutableLiveData

    /**
     * Posted once for each received final image, and only while the result fetch is still live
     * (see onMeasurementImage).
     */
    private val measurementCompletedMutableLiveData =
        MutableLiveData<MeasurementCompletedDTO>()
    val measurementCompletedLiveData: LiveData<MeasurementCompletedDTO> =
        measurementCompletedMutableLiveData

    /**
     * Carries which eye triggered the cloud check: true for left, false for right.
     */
    private val _showCloudResponseErrorLiveData =
        MutableLiveData<Boolean>()
    val showCloudResponseErrorLiveData: LiveData<Boolean> = _showCloudResponseErrorLiveData

    var isAIAvailable = false
        internal set
    var isCrAvailable = false
        internal set

    private var measureResultObject: MeasureResultObject? = null
    /**
     * Also acts as a live flag: onMeasurementImage posts completion only while this is non-null
     * and not disposed.
     */
    private var measureResultDisposable: Disposable? = null

    /**
     * Starts as the SVG template, and onMeasurementResult rewrites it in place. Each token is
     * consumed by the first result, so a second result on the same string finds nothing left to
     * replace.
     */
    internal var svgString = ""
    /**
     * Filled by onMeasurementResult only when an input config is passed; writeOutputInSharedFolder
     * writes whatever it holds.
     */
    internal var csvResultsString = ""

    /**
     * When non-null, results are also rendered as CSV and shouldWriteOutputInSharedFolder returns
     * true.
     */
    var lastReadInputConfig: InputConfigDTO? = null
    private var writeOutputDisposable: Disposable? = null

    private val repository: MeasureRepository

    /**
     * The repository is built from the Room database's measure DAO and is used only by insert.
     */
    init {
        val measureDao =
            AdapticaRoomDatabase.getDatabase(application).measureDao()

        repository = MeasureRepository(measureDao)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing both jobs on clear also turns off the completion post in onMeasurementImage,
        // which checks measureResultDisposable.isDisposed.
        writeOutputDisposable.safeDispose()
        measureResultDisposable.safeDispose()
    }

    fun setSvgString(svgString: String) {
        this.svgString = svgString
    }

    /**
     * Copies the current state into a Measure row, so it must run after onMeasurementResult. Enum
     * fields are stored by ordinal, so reordering AgeRange or MeasureType constants changes the
     * meaning of stored rows. Each threshold column takes the label text of its Pair, not its pass
     * flag.
     */
    fun insert() {
        val measure = Measure(
            measureId = measurementNumber,
            ageRange = ageRange.ordinal,
            measurementType = measureType.ordinal,
            examDate = measureDate,
            hyperopia = screeningThreshold?.hyperopia?.first ?: (getString(R.string.na)),
            myopia = screeningThreshold?.myopia?.first ?: (getString(R.string.na)),
            astigmatism = screeningThreshold?.astigmatism?.first ?: (getString(R.string.na)),
            anisometropia = screeningThreshold?.anisometropia?.first ?: (getString(
                R.string.na
            )),
            anisocoria = screeningThreshold?.anisocoria?.first ?: (getString(R.string.na)),
            gaze = screeningThreshold?.gaze?.first ?: (getString(R.string.na)),
            measureResult = measureResult,
            examDateLong = measureDateLong
        )

        repository.insert(measure)

        // The print command is sent to commandRepository after the insert call is made.
        commandRepository.print()
    }

    fun getMeasResult() {
        // Runs the fetch off the main thread and keeps its Disposable. The success callback reads
        // lastReadInputConfig when the data arrives, not when this method is called, and the third
        // callback does nothing.
        measureResultDisposable = executeInBackgroundWithDisposable {
            commandRepository.getMeasResult(
                { measureResultsData ->
                    onMeasurementResult(measureResultsData, lastReadInputConfig)
                },
                {
                    // Repository errors reach observers as a failure carrying the original
                    // throwable.
                    measureResultMutableLiveData.postValue(Result.failure(it))
                }, {})
        }
    }

    /**
     * Does nothing unless both measureResultsRefraction and its mainExam are present; otherwise no
     * token is replaced, nothing is posted and no image is requested. Each value found is
     * formatted once and used twice, in the SVG and in MeasureResultValueData. Each missing value
     * becomes the "not available" string in the SVG and null in the data.
     */
    internal fun onMeasurementResult(
        measurementResult: MeasureResultsData,
        lastReadInputConfig: InputConfigDTO? = null
    ) {
        // Locals filled across the per-eye blocks below and packed into MeasureResultValueData.
        // The gaze pairs hold the formatted text and whether the raw value is zero or positive.
        var leftDimension: String? = null
        var leftAstigmatism: String? = null
        var leftAxis: String? = null
        var leftReliability: String? = null
        var leftSphere: String? = null
        var leftSphericalEquivalent: String? = null
        var leftIsHighDiopters = false
        var leftGazeX: Pair<String, Boolean>? = null
        var leftGazeY: Pair<String, Boolean>? = null
        var rightDimension: String? = null
        var rightAstigmatism: String? = null
        var rightAxis: String? = null
        var rightReliability: String? = null
        var rightSphere: String? = null
        var rightSphericalEquivalent: String? = null
        var rightIsHighDiopters = false
        var rightGazeX: Pair<String, Boolean>? = null
        var rightGazeY: Pair<String, Boolean>? = null
        var pupilsDistance: String? = null
        var leftGazePoints = ArrayList<Pair<Float, Float>>()
        var rightGazePoints = ArrayList<Pair<Float, Float>>()

        lastReadInputConfig?.apply {
            // The CSV is built from the full result before any SVG work, so csvResultsString is
            // set even if a later step throws.
            csvResultsString = SharedFolderManager.generateOutputCsv(
                results = measurementResult,
                lastReadConfig = this
            )
        }

        measurementResult.measureResultsRefraction?.apply {
            mainExam?.apply {
                // Matching is case-sensitive, so "%N" below cannot match inside "%name". Each
                // token is also distinct from the others ("%sphL" vs "%spheL", "%screen1" vs
                // "%screenM1"), so the order of the replacements does not matter.
                // Typed text is escaped for the SVG's XML, so "&" or "<" in it still parses.
                svgString = svgString.replace("%name", htmlEncode(patientName), false)
                svgString = svgString.replace("%ofbirth", htmlEncode(patientDateOfBirth), false)
                svgString = svgString.replace(
                    "%line1",
                    htmlEncode(AdapticaPreferences.readFirstLineCustomPdf()),
                    false
                )
                svgString = svgString.replace(
                    "%line2",
                    htmlEncode(AdapticaPreferences.readSecondLineCustomPdf()),
                    false
                )
                svgString = svgString.replace(
                    "%line3",
                    htmlEncode(AdapticaPreferences.readThirdLineCustomPdf()),
                    false
                )
                // examData
                this.examData?.apply {
                    // If examData or examNumber is null, measurementNumber keeps its previous
                    // value and "%N" stays unreplaced in the SVG, unlike the per-eye fields, which
                    // fall back to "not available".
                    this.examNumber?.let {
                        measurementNumber = it
                        svgString = svgString.replace("%N", measurementNumber.toString(), false)
                    }
                }

                // When examDate is missing, measureDate keeps its previous value and "%date" is
                // left in the SVG.
                this.examData?.examDate?.let {
                    measureDate = it
                    svgString = svgString.replace("%date", measureDate, false)
                }


                // leftRefraction
                this.leftRefraction?.apply {
                    // Each field follows the same pattern: format and store it when present,
                    // otherwise write the "not available" string. Dimension gets a " mm" suffix
                    // and axis a degree sign.
                    this.dimension?.let {
                        leftDimension = it.toOneDigit()
                        svgString =
                            svgString.replace("%dimL", leftDimension!!.plus(" mm"), false)
                    } ?: run {
                        svgString =
                            svgString.replace("%dimL", getString(R.string.na), false)
                    }

                    this.astigmatism?.let {
                        // When refractionCylinder is 1, the cylinder sign is flipped before
                        // formatting, so a raw 0.75 is formatted from -0.75. Any other value keeps
                        // the raw sign, and the right eye follows the same rule.
                        leftAstigmatism = (if (measurementResult.refractionCylinder == 1) -it else it).toTwoDigit().explicitSign()
                        svgString =
                            svgString.replace(
                                "%astL",
                                leftAstigmatism!!,
                                false
                            )
                    } ?: run {
                        svgString =
                            svgString.replace("%astL", getString(R.string.na), false)
                    }

                    this.axis?.let {
                        leftAxis = it.toOneDigit()
                        svgString =
                            svgString.replace("%aL", leftAxis!!.plus("°"), false)
                    } ?: run {
                        svgString =
                            svgString.replace("%aL", getString(R.string.na), false)
                    }

                    this.reliability?.let {
                        // Reliability is shown as the raw value's toString, without rounding.
                        leftReliability = it.toString()
                        svgString =
                            svgString.replace("%fL", leftReliability!!, false)
                    } ?: run {
                        svgString =
                            svgString.replace("%fL", getString(R.string.na), false)
                    }

                    this.sphere?.let {
                        leftSphere = it.toTwoDigit().explicitSign()
                        svgString =
                            svgString.replace("%sphL", leftSphere!!, false)
                    } ?: run {
                        svgString =
                            svgString.replace("%sphL", getString(R.string.na), false)
                    }

                    this.sphericalEquivalent?.let {
                        leftSphericalEquivalent = it.toTwoDigit().explicitSign()
                        svgString =
                            svgString.replace("%spheL", leftSphericalEquivalent!!, false)
                    } ?: run {
                        svgString =
                            svgString.replace("%spheL", getString(R.string.na), false)
                    }

                    // A null isHighDiopters counts as false. The label stays "not available"
                    // unless isHighDiopters is true and isHighMyopia or isHighHypermetropia is
                    // true. Myopia is checked first, so if both are true the myopia label wins,
                    // and isValid false forces "not available" whatever the label.
                    leftIsHighDiopters = this.isHighDiopters ?: false
                    var highL = getString(R.string.na)
                    if (leftIsHighDiopters) {
                        if (this.isHighMyopia!!) {
                            highL = getString(R.string.high_m)
                        } else if (this.isHighHypermetropia!!) {
                            highL = getString(R.string.high_h)
                        }
                    }
                    svgString = if (this.isValid!!) {
                        svgString.replace("%HighL", highL, false)
                    } else {
                        svgString.replace("%HighL", getString(R.string.na), false)
                    }

                    this.gazeX?.let {
                        // The Boolean records the sign of the raw angle, with 0 counted as
                        // non-negative: -2.3 gives false and 0.0 gives true.
                        leftGazeX = Pair(it.toOneDigit().explicitSign(), it >= 0)
                        svgString =
                            svgString.replace("%gazxL", leftGazeX!!.first + "°", false)
                    } ?: run {
                        svgString =
                            svgString.replace("%gazxL", getString(R.string.na), false)
                    }

                    this.gazeY?.let {
                        leftGazeY = Pair(it.toOneDigit().explicitSign(), it >= 0)
                        svgString =
                            svgString.replace("%gazyL", leftGazeY!!.first + "°", false)
                    } ?: run {
                        svgString =
                            svgString.replace("%gazyL", getString(R.string.na), false)
                    }
                }

                // rightRefraction
                this.rightRefraction?.apply {
                    // Mirrors the left-eye block with the R tokens, including the same sign,
                    // high-diopter and gaze rules.
                    this.dimension?.let {
                        rightDimension = it.toOneDigit()
                        svgString =
                            svgString.replace("%dimR", rightDimension!!.plus(" mm"), false)

                    } ?: run {
                        svgString =
                            svgString.replace("%dimR", getString(R.string.na), false)
                    }

                    this.astigmatism?.let {
                        rightAstigmatism = (if (measurementResult.refractionCylinder == 1) -it else it).toTwoDigit().explicitSign()
                        svgString =
                            svgString.replace(
                                "%astR",
                                rightAstigmatism!!,
                                false
                            )
                    } ?: run {
                        svgString =
                            svgString.replace("%astR", getString(R.string.na), false)
                    }

                    this.axis?.let {
                        rightAxis = it.toOneDigit()
                        svgString =
                            svgString.replace("%aR", rightAxis!!.plus("°"), false)
                    } ?: run {
                        svgString =
                            svgString.replace("%aR", getString(R.string.na), false)
                    }

                    this.reliability?.let {
                        rightReliability = it.toString()
                        svgString =
                            svgString.replace("%fR", rightReliability!!, false)
                    } ?: run {
                        svgString =
                            svgString.replace("%fR", getString(R.string.na), false)
                    }

                    this.sphere?.let {
                        rightSphere = it.toTwoDigit().explicitSign()
                        svgString =
                            svgString.replace("%sphR", rightSphere!!, false)
                    } ?: run {
                        svgString =
                            svgString.replace("%sphR", getString(R.string.na), false)
                    }

                    this.sphericalEquivalent?.let {
                        rightSphericalEquivalent = it.toTwoDigit().explicitSign()
                        svgString =
                            svgString.replace("%spheR", rightSphericalEquivalent!!, false)
                    } ?: run {
                        svgString =
                            svgString.replace("%spheR", getString(R.string.na), false)
                    }

                    rightIsHighDiopters = this.isHighDiopters ?: false
                    var highR = getString(R.string.na)
                    if (rightIsHighDiopters) {
                        if (this.isHighMyopia!!) {
                            highR = getString(R.string.high_m)
                        } else if (this.isHighHypermetropia!!) {
                            highR = getString(R.string.high_h)
                        }
                    }
                    svgString = if (this.isValid!!) {
                        svgString.replace("%HighR", highR, false)
                    } else {
                        svgString.replace("%HighR", getString(R.string.na), false)
                    }

                    this.gazeX?.let {
                        rightGazeX = Pair(it.toOneDigit().explicitSign(), it >= 0)
                        svgString =
                            svgString.replace("%gazxR", rightGazeX!!.first + "°", false)
                    } ?: run {
                        svgString =
                            svgString.replace("%gazxR", getString(R.string.na), false)
                    }

                    this.gazeY?.let {
                        rightGazeY = Pair(it.toOneDigit().explicitSign(), it >= 0)
                        svgString =
                            svgString.replace("%gazyR", rightGazeY!!.first + "°", false)
                    } ?: run {
                        svgString =
                            svgString.replace("%gazyR", getString(R.string.na), false)
                    }
                }

                // twoPupils
                this.twoPupils?.pupilsDistance?.apply {
                    // Inside this apply, `this` is the distance value itself, not the exam.
                    pupilsDistance = this.toOneDigit()
                    svgString = svgString.replace(
                        "%PD",
                        pupilsDistance!!.plus(" mm"),
                        false
                    )
                } ?: run {
                    svgString = svgString.replace("%PD", getString(R.string.na), false)
                }

                // The pupil angle appears only in the SVG; it is not passed into
                // MeasureResultValueData.
                this.twoPupils?.pupilsAngle?.apply {
                    svgString = svgString.replace(
                        "%PA",
                        this.toOneDigit().plus("°"),
                        false
                    )
                } ?: run {
                    svgString = svgString.replace("%PA", getString(R.string.na), false)
                }

                // Each gaze map encodes a list of points as "size" plus "X0","Y0", "X1","Y1" and
                // so on. For example, size 3.0 reads indices 0 to 2, and a point missing either
                // coordinate is skipped. Size goes through toInt, which truncates a fractional
                // value, and a map without "size" yields no points.
                val (lgp, rgp) = Pair(this.leftGazePoint, this.rightGazePoint)
                lgp?.let {
                    val sizeLgp: Int? = it["size"]?.toInt()
                    sizeLgp?.let { size ->
                        for (i in 0 until size) {
                            val x = it["X${i}"]
                            val y = it["Y${i}"]
                            if (x != null && y != null) {
                                leftGazePoints.add(Pair(x, y))
                            }
                        }
                    }
                }
                rgp?.let {
                    val sizeRgp = it["size"]?.toInt()
                    sizeRgp?.let { size ->
                        for (i in 0 until size) {
                            val x = it["X${i}"]
                            val y = it["Y${i}"]
                            if (x != null && y != null) {
                                rightGazePoints.add(Pair(x, y))
                            }
                        }
                    }
                }
                // Either list may be empty; both are still passed on.
                val gazePoints = Pair(leftGazePoints, rightGazePoints)

                // Holds the formatted strings, not the raw numbers.
                val mrvd = MeasureResultValueData(
                    leftDimension = leftDimension,
                    leftAstigmatism = leftAstigmatism,
                    leftAxis = leftAxis,
                    leftReliability = leftReliability,
                    leftSphere = leftSphere,
                    leftSphericalEquivalent = leftSphericalEquivalent,
                    leftIsHighDiopters = leftIsHighDiopters,
                    leftGazeX = leftGazeX,
                    leftGazeY = leftGazeY,
                    rightDimension = rightDimension,
                    rightAstigmatism = rightAstigmatism,
                    rightAxis = rightAxis,
                    rightReliability = rightReliability,
                    rightSphere = rightSphere,
                    rightSphericalEquivalent = rightSphericalEquivalent,
                    rightIsHighDiopters = rightIsHighDiopters,
                    rightGazeX = rightGazeX,
                    rightGazeY = rightGazeY,
                    pupilsDistance = pupilsDistance
                )

                // The screening verdict, the screening tokens and measureResultObject all depend
                // on both screening lists. Without them this call posts no success, though an
                // object set by an earlier call would still be posted again below.
                if (measurementResult.measureResultsScreeningTable != null &&
                    measurementResult.measureResultsScreening != null
                ) {
                    // The flat table is read as six rows of seven entries starting at index 7, and
                    // the first seven entries are not used here. subList throws if the list has
                    // fewer than 49 entries. The row for the patient is picked by
                    // ageRange.ordinal, so the ordinal must be 0 to 5; for example, ordinal 2
                    // selects entries 21 to 27, and column 1 of that row is entry 22.
                    val mrst = measurementResult.measureResultsScreeningTable!!
                    // one row of thresholds per age range
                    val screeningTable = listOf(
                        mrst.subList(7, 14),
                        mrst.subList(14, 21),
                        mrst.subList(21, 28),
                        mrst.subList(28, 35),
                        mrst.subList(35, 42),
                        mrst.subList(42, 49)
                    )
                    // Logs every table row and changes no state.
                    screeningTable.forEach {
                        for (i in it) {
                            Log.d("TEST", i)
                        }
                        Log.d("TEST", "\n")
                    }

                    // The screening list is read as six triples starting at index 3 and needs at
                    // least 21 entries. In each triple, element 0 fills the matching "%screenN"
                    // token and element 2 is the pass text.
                    val msr = measurementResult.measureResultsScreening!!
                    val screeningResultValue = listOf(
                        msr.subList(3, 6),
                        msr.subList(6, 9),
                        msr.subList(9, 12),
                        msr.subList(12, 15),
                        msr.subList(15, 18),
                        msr.subList(18, 21)
                    )

                    svgString =
                        svgString.replace("%screen1", screeningResultValue[0][0], false)
                    svgString =
                        svgString.replace("%screen2", screeningResultValue[1][0], false)
                    svgString =
                        svgString.replace("%screen3", screeningResultValue[2][0], false)
                    svgString =
                        svgString.replace("%screen4", screeningResultValue[3][0], false)
                    svgString =
                        svgString.replace("%screen5", screeningResultValue[4][0], false)
                    svgString =
                        svgString.replace("%screen6", screeningResultValue[5][0], false)

                    // Uses the ageRange set by the caller, not a value from the result, so
                    // ageRange must be set before the fetch.
                    svgString =
                        svgString.replace("%sage", ageRange.range, false)

                    // Both markers are blanked whatever the screening outcome.
                    svgString = svgString.replace("%LOK", "", false)
                    svgString = svgString.replace("%LNOK", "", false)

                    // Each criterion pairs a label built from columns 1 to 6 of the age row with a
                    // verdict. "OK" maps to true, "NO" to false, and any other text, including
                    // another letter case, to null. Criteria take the screening triples in order,
                    // from triple 0 for hyperopia through triple 5 for gaze.
                    screeningThreshold = ScreeningTableThreshold(
                        hyperopia = Pair(
                            "Sph < " + screeningTable[ageRange.ordinal][1] + "D",
                            when (screeningResultValue[0][2]) {
                                "OK" -> true
                                "NO" -> false
                                else -> null
                            }
                        ),
                        myopia = Pair(
                            "Sph < " + screeningTable[ageRange.ordinal][2] + "D",
                            when (screeningResultValue[1][2]) {
                                "OK" -> true
                                "NO" -> false
                                else -> null
                            }
                        ),
                        astigmatism = Pair(
                            "Cyl < " + screeningTable[ageRange.ordinal][3] + "D",
                            when (screeningResultValue[2][2]) {
                                "OK" -> true
                                "NO" -> false
                                else -> null
                            }
                        ),
                        anisometropia = Pair(
                            "Diff < " + screeningTable[ageRange.ordinal][4] + "D",
                            when (screeningResultValue[3][2]) {
                                "OK" -> true
                                "NO" -> false
                                else -> null
                            }
                        ),
                        anisocoria = Pair(
                            "Diff < " + screeningTable[ageRange.ordinal][5] + "mm",
                            when (screeningResultValue[4][2]) {
                                "OK" -> true
                                "NO" -> false
                                else -> null
                            }
                        ),
                        gaze = Pair(
                            "< " + screeningTable[ageRange.ordinal][6] + "°",
                            when (screeningResultValue[5][2]) {
                                "OK" -> true
                                "NO" -> false
                                else -> null
                            }
                        )
                    )

                    // Derived from the thresholds just built, so insert stores the screening
                    // outcome of this result.
                    this@DpMeasurementMeasureResultViewModel.measureResult =
                        this@DpMeasurementMeasureResultViewModel.screeningThreshold!!.extractResultAsString(
                        )

                    this@DpMeasurementMeasureResultViewModel.screeningThreshold?.apply {
                        // The M tokens take the same threshold columns as the labels above, with
                        // their own prefix text.
                        svgString = svgString.replace(
                            "%screenM1",
                            "Sph &min; ${screeningTable[ageRange.ordinal][1]}D",
                            false
                        )
                        svgString = svgString.replace(
                            "%screenM2",
                            "Sph &min; ${screeningTable[ageRange.ordinal][2]}D",
                            false
                        )
                        svgString = svgString.replace(
                            "%screenM3",
                            "Cyl &min; ${screeningTable[ageRange.ordinal][3]}D",
                            false
                        )
                        svgString = svgString.replace(
                            "%screenM4",
                            "Diff &min; ${screeningTable[ageRange.ordinal][4]}D",
                            false
                        )
                        svgString = svgString.replace(
                            "%screenM5",
                            "Diff &min; ${screeningTable[ageRange.ordinal][5]}mm",
                            false
                        )
                        svgString = svgString.replace(
                            "%screenM6",
                            "&min; ${screeningTable[ageRange.ordinal][6]}°",
                            false
                        )
                        // The normal text requires all six verdicts to be true. A single false or
                        // null, such as five "OK" and one unreadable text, switches the SVG to the
                        // refer text.
                        if (listOf(
                                this.hyperopia,
                                this.myopia,
                                this.astigmatism,
                                this.anisometropia,
                                this.anisocoria,
                                this.gaze
                            ).all {
                                it?.second == true
                            }
                        ) {
                            svgString =
                                svgString.replace("%sresultG", getString(R.string.normal), false)
                            svgString = svgString.replace("%sresultR", "", false)
                        } else {
                            svgString = svgString.replace("%sresultG", "", false)
                            svgString =
                                svgString.replace(
                                    "%sresultR",
                                    getString(R.string.refer),
                                    false
                                )
                        }
                        // The only assignment of measureResultObject; it combines the value data,
                        // these thresholds and the gaze points.
                        this@DpMeasurementMeasureResultViewModel.measureResultObject =
                            MeasureResultObject(mrvd, this, gazePoints)
                    }
                }

                measureResultObject?.apply {
                    measureResultMutableLiveData.postValue(Result.success(measureResultObject!!))
                }

                // Stored before the check below so that onMeasurementImage can test it. An absent
                // code becomes -1 here, while the check treats an absent code as 0 and posts no
                // error. A nonzero code posts a failure after any success already posted above, so
                // observers can see a success followed by a failure for the same result.
                this@DpMeasurementMeasureResultViewModel.examErrorCode = examData?.examErrorCode ?: -1
                if ((this.examData?.examErrorCode ?: 0) != 0) {
                    val error: ErrorData =
                        ErrorDeserialization.errorDeserialization(this.examData?.examErrorCode!!)
                    val errorS = error.errorCode.toString()
                    measureResultMutableLiveData.postValue(
                        Result.failure(
                            Throwable(
                                errorS
                            )
                        )
                    )
                }

                // The image is requested whether or not an error was posted, and a failed request
                // posts a failure with the fixed message "99".
                commandRepository.getMeasImage(
                    '9',
                    { measureImage ->

                        onMeasurementImage(measureImage)

                    },
                    {
                        measureResultMutableLiveData.postValue(Result.failure(Throwable("99")))
                    })
            }
        }
    }

    /**
     * Reads state left by onMeasurementResult, so its checks depend on that call having run first.
     */
    private fun onMeasurementImage(measureImage: MeasureImage) {

        // Stay empty unless a result object exists; the cloud checks below then never match
        // "-1000", so without a result object no cloud error is posted.
        var lS: String = ""
        var rS: String = ""

        if (measureResultObject != null) {
            // "-1000" marks a missing sphere value, so the cloud check can tell it apart from any
            // formatted sphere.
            lS = measureResultObject!!.measureResultValueData.leftSphere ?: ("-1000")
            rS =
                measureResultObject!!.measureResultValueData.rightSphere ?: ("-1000")
        }
        // Only these three stored error codes allow the cloud error flag; -1, meaning no code,
        // never does.
        val isNotValidMeasurementBL =
            examErrorCode == 17 || examErrorCode == 18 || examErrorCode == 99

        if (isAIAvailable) {
            // Runs only when isAIAvailable is true, on the io scheduler, and errors are only
            // printed. The upload does not affect the completion post below.
            BaseAdapticaApplication.instance.restClientApp
                .prepareRequest(MeasurementEndpoint::class.java)
                .sendPupils(measureImage)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        Log.d("CLOUD", "PUPILS SENT")
                        // The left flag needs every condition: nLeft above 3, a missing left
                        // sphere, nl below cl or below kl, and one of the three error codes. For
                        // example, nLeft 4, nl 2 and cl 5 with code 17 posts true.
                        if (response.nLeft > 3) {
                            if (lS == "-1000") {
                                if (response.nl < response.cl || response.nl < response.kl) {
                                    if (isNotValidMeasurementBL) {
                                        _showCloudResponseErrorLiveData.postValue(true)
                                    }
                                }
                            }
                        }
                        // Same test for the right eye using the r fields, posting false.
                        if (response.nRight > 3) {
                            if (rS == "-1000") {
                                if (response.nr < response.cr || response.nr < response.kr) {
                                    if (isNotValidMeasurementBL) {
                                        _showCloudResponseErrorLiveData.postValue(false)
                                    }
                                }
                            }
                        }
                    },
                    { it.printStackTrace() }
                )
        }

        // Completion is posted only for an image whose last frame is present; any other image
        // leaves pupilImages and the completion LiveData untouched.
        if (measureImage.measureImageLast != null) {
            pupilImages = measureImage

            // A null or disposed fetch Disposable suppresses the post. That happens after
            // onCleared, or when onMeasurementResult was called directly without getMeasResult.
            measureResultDisposable?.apply {
                if (!isDisposed) {
                    measureDateLong = System.currentTimeMillis()
                    // The DTO's measureDate is this millisecond timestamp as text, not the exam
                    // date string from the result.
                    measurementCompletedMutableLiveData.postValue(
                        MeasurementCompletedDTO(
                            measurementNumber = measurementNumber,
                            measureDate = measureDateLong.toString(),
                            measureImage = measureImage,
                            svgString = svgString
                        )
                    )
                }
            }
        }
    }

    /**
     * Returns true exactly when an input config has been set.
     */
    fun shouldWriteOutputInSharedFolder(): Boolean {
        return lastReadInputConfig != null
    }

    fun writeOutputInSharedFolder() {
        // Writes in the background and does nothing if lastReadInputConfig is null when the job
        // runs. Call it after onMeasurementResult so that csvResultsString holds this result's
        // CSV.
        writeOutputDisposable = executeInBackgroundWithDisposable {
            lastReadInputConfig?.let { inputConfig ->
                SharedFolderManager.writeOutputCsv(csvResultsString, inputConfig)
            }
        }
    }

    /**
     * Resolves through the Application's resources captured at construction, so no Activity
     * context is needed.
     */
    private fun getString(@StringRes resId: Int): String {
        return resources.getString(resId)
    }
}

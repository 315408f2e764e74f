/*
 * Turns one finished measurement from the badge into screen data, an SVG report and, optionally,
 * shared-folder output. getMeasResult runs getMeasResultTask in the background. That task fetches
 * the results and hands them to onMeasurementResult, which fills placeholders in svgString, builds
 * the screening verdict and posts a MeasureResultObject. When the application asks for images, the
 * task then fetches them and passes them to onMeasurementImage, which may also upload them for AI
 * analysis. onCompleted posts a MeasurementCompletedDTO only after both the result flag and the
 * image flag are set. The template, patient fields and ageRange must be set before results arrive,
 * because placeholders are replaced in place.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import android.annotation.SuppressLint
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
import it.evviria.adaptica.baseadaptica.cloud.AccessTokenInterceptor
import it.evviria.adaptica.baseadaptica.data.AgeRange
import it.evviria.adaptica.baseadaptica.data.MeasureImage
import it.evviria.adaptica.baseadaptica.data.MeasureResultObject
import it.evviria.adaptica.baseadaptica.data.MeasureResultValueData
import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.ScreeningTableThreshold
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO
import it.evviria.adaptica.baseadaptica.error_data.ErrorDeserialization
import it.evviria.adaptica.baseadaptica.model.repository.MeasureReportRepository
import it.evviria.adaptica.baseadaptica.shared_folder.SharedFolderManager
import it.evviria.adaptica.baseadaptica.storage.db.AdapticaRoomDatabase
import it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport
import it.evviria.adaptica.baseadaptica.extractResultAsString
import it.evviria.adaptica.data.dto.MeasurementCompletedDTO
import it.evviria.adaptica.data.endpoint.MeasurementEndpoint
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.ifLet
import it.evviria.adaptica.utils.toOneDigit
import it.evviria.adaptica.utils.toTwoDigit
import it.evviria.adaptica.utils.safeDispose
import it.evviria.adaptica.utils.executeInBackgroundWithDisposable

/**
 * Holds the state of one measurement run: the SVG template and CSV being filled, the two
 * completion flags that gate onCompleted, and the handles of the two background tasks, which
 * onCleared disposes.
 */
@SuppressLint("CheckResult", "DefaultLocale")
class NormalMeasurementMeasureResultViewModel(application: Application) :
    BaseApplicationViewModel(application) {

    /**
     * Declared before measureDate because that field's initializer calls getString, which reads
     * this property, and Kotlin initializes properties in declaration order.
     */
    private val resources: Resources = application.resources
    /**
     * SVG report template. onMeasurementResult replaces each %-placeholder in place, so the
     * placeholders are gone once it is filled. A later result can refill it only after
     * setSvgString supplies a fresh template.
     */
    internal var svgString = ""
    /**
     * Built only when onMeasurementResult receives an input config. writeOutputTask writes it as
     * it stands, even if it is still empty.
     */
    internal var csvResultsString = ""

    /**
     * Read by shouldWriteOutputInSharedFolder and writeOutputTask. Inside onMeasurementResult a
     * parameter of the same name shadows it, so the autostart check there reads the parameter, not
     * this property.
     */
    var lastReadInputConfig: InputConfigDTO? = null
    /**
     * Set by writeOutputTask, so shouldWriteOutputInSharedFolder returns false after one write.
     * Reset in onCleared.
     */
    private var outputWrittenInSharedFolder = false

    var patientName = ""
    var patientDateOfBirth = ""

    /**
     * Stays -1 until a result with a non-negative exam number arrives.
     */
    var measurementNumber: Long = -1
        private set
    /**
     * Keeps the n/a text when the exam date is missing or empty. In that case %date is also left
     * unreplaced in the SVG.
     */
    private var measureDate = getString(R.string.na)
    /**
     * Set to the wall-clock time when the final pupil image arrives, not taken from the exam date.
     * It is -1 until then.
     */
    var measureDateLong: Long = -1
        private set

    /**
     * Exam error code of the last result, or -1 when absent. onMeasurementImage reads it to decide
     * whether a cloud warning may be posted.
     */
    private var examErrorCode = -1

    /**
     * Its ordinal picks the screening-table row, so it must be below 6. Its range text fills
     * %sage.
     */
    var ageRange = AgeRange.AGE_0

    var measureType = MeasureType.BOTH

    var isCrAvailable = false
        internal set
    /**
     * When true, onMeasurementImage uploads the pupil images to the machine-learning endpoint.
     */
    var isAIAvailable = false
        internal set
    /**
     * Both flags must be true before onCompleted posts. measurementCompleted is set at the end of
     * onMeasurementResult, and measureImageCompleted is set after the final pupil image.
     */
    private var measureImageCompleted = false
    private var measurementCompleted = false

    /**
     * Assigned only when screening data is present. Otherwise it keeps whatever an earlier result
     * stored, or stays null.
     */
    private var measureResultObject: MeasureResultObject? = null
    private var screeningThreshold: ScreeningTableThreshold? = null

    private var measureResultDisposable: Disposable? = null
    private var writeOutputDisposable: Disposable? = null

    /**
     * Compact screening verdict from extractResultAsString. It keeps its initial value until
     * screening data arrives.
     */
    private var measureResult = "000000"

    /**
     * Collecting, Ok or failure status of the badge reads, posted from the background task.
     */
    internal val statusMutableLiveData = MutableLiveData<Result<StatusData>>()
    val statusLiveData = statusMutableLiveData as LiveData<Result<StatusData>>

    private val measureResultMutableLiveData = MutableLiveData<Result<MeasureResultObject>>()
    val measureResultLiveData =
        measureResultMutableLiveData as LiveData<Result<MeasureResultObject>>

    private val measurementCompletedMutableLiveData = MutableLiveData<MeasurementCompletedDTO>()
    val measurementCompletedLiveData = measurementCompletedMutableLiveData as LiveData<MeasurementCompletedDTO>

    /**
     * true asks for the left-eye cloud warning and false for the right-eye one, as set in
     * onMeasurementImage.
     */
    private val _showCloudResponseErrorLiveData = MutableLiveData<Boolean>()
    val showCloudResponseErrorLiveData =
        _showCloudResponseErrorLiveData as LiveData<Boolean>

    private val _aiDataStatusMutableLiveData = MutableLiveData<AIDataStatus>()
    val aiDataStatusLiveData = _aiDataStatusMutableLiveData as LiveData<AIDataStatus>

    /**
     * Progress of the pupil upload: SENDING before the request is made, then SUCCESS or FAILURE
     * from its two callbacks.
     */
    enum class AIDataStatus {
        SENDING, SUCCESS, FAILURE
    }

    var pupilImages: MeasureImage? = null
        private set

    private val repository: MeasureReportRepository

    /**
     * Builds the repository over the DAO of the Room database before insert can use it.
     */
    init {
        val measureReportsDao =
            AdapticaRoomDatabase.getDatabase(application).measureReportDao()
        repository = MeasureReportRepository(measureReportsDao)
    }

    /**
     * Clears both completion flags and the written flag, and disposes both task handles, so a
     * recreated run starts from an unfinished state.
     */
    override fun onCleared() {
        super.onCleared()
        measurementCompleted = false
        measureImageCompleted = false
        outputWrittenInSharedFolder = false
        writeOutputDisposable.safeDispose()
        measureResultDisposable.safeDispose()
    }

    /**
     * Call this with an unfilled template before each result, because filling consumes the
     * placeholders.
     */
    fun setSvgString(svgString: String) {
        this.svgString = svgString
    }

    /**
     * Persists the report through the repository built in init before print is called.
     */
    fun insert(measure: MeasureReport) {
        repository.insert(measure)
        commandRepository.print()
    }

    /**
     * Starts getMeasResultTask through executeInBackgroundWithDisposable with false as receiver.
     * The handle is kept so onCleared can dispose it and onMeasurementImage can check it.
     */
    fun getMeasResult() {
        measureResultDisposable = false.executeInBackgroundWithDisposable(getMeasResultTask)
    }

    /**
     * Formats each measured value, writes it into the SVG and collects it for
     * MeasureResultValueData. Each string stays null when its value is missing or its eye is
     * invalid, and the SVG then gets the n/a text. When the result has no main exam, nothing is
     * filled or posted, and only the autostart check at the end runs.
     */
    internal fun onMeasurementResult(
        measurementResult: MeasureResultsData,
        lastReadInputConfig: InputConfigDTO? = null
    ) {
        var leftDimensionS: String? = null
        var leftAstigS: String? = null
        var leftAxisS: String? = null
        var leftFaultS: String? = null
        var leftSphereS: String? = null
        var leftSphericalEquivalentS: String? = null
        var leftIsHighDiopters = false
        var leftGazeX: Pair<String, Boolean>? = null
        var leftGazeY: Pair<String, Boolean>? = null
        var rightDimensionS: String? = null
        var rightAstigS: String? = null
        var rightAxisS: String? = null
        var rightFaultS: String? = null
        var rightSphereS: String? = null
        var rightSphericalEquivalentS: String? = null
        var rightIsHighDiopters = false
        var rightGazeX: Pair<String, Boolean>? = null
        var rightGazeY: Pair<String, Boolean>? = null
        var pupilsDistance: String? = null
        // Gaze samples per eye, read from the size/X/Y maps further down and passed on together as
        // a pair.
        val leftGazePoint = arrayListOf<Pair<Float, Float>>()
        val rightGazePoint = arrayListOf<Pair<Float, Float>>()

        // The CSV and, once the report is filled in below, the autostart write happen only when a
        // config is passed. getMeasResultTask withholds the config when notifyTaskCompleted is true.
        lastReadInputConfig?.let {
            csvResultsString = SharedFolderManager.generateOutputCsv(measurementResult, it)
        }

        // All SVG filling, screening and completion below run only when the result holds a
        // refraction main exam.
        measurementResult.measureResultsRefraction?.mainExam?.let { mainExam ->
            // Typed text is escaped for the SVG's XML, so "&" or "<" in it still parses.
            svgString = svgString.replace("%name", htmlEncode(patientName))
                .replace("%ofbirth", htmlEncode(patientDateOfBirth))
                .replace("%line1", htmlEncode(AdapticaPreferences.readFirstLineCustomPdf()))
                .replace("%line2", htmlEncode(AdapticaPreferences.readSecondLineCustomPdf()))
                .replace("%line3", htmlEncode(AdapticaPreferences.readThirdLineCustomPdf()))

            // A negative exam number is ignored, which leaves measurementNumber unchanged and %N
            // unreplaced in the SVG.
            mainExam.examData?.examNumber?.ifLet(
                { it >= 0 },
                {
                    measurementNumber = it
                    svgString = svgString.replace("%N", "$measurementNumber")
                }
            )

            mainExam.examData?.examDate?.ifLet(
                { it.isNotEmpty() },
                {
                    measureDate = it
                    svgString = svgString.replace("%date", measureDate)
                }
            )

            // isValid gates every left-eye value, so an invalid eye gets n/a in each left
            // placeholder and its strings stay null.
            mainExam.leftRefraction?.let { left ->

                svgString = left.dimension?.ifLet(
                    { left.isValid == true },
                    {
                        leftDimensionS = it.toOneDigit()
                        svgString.replace("%dimL", "$leftDimensionS mm")
                    }
                ) ?: svgString.replace("%dimL", getString(R.string.na))

                svgString = left.astigmatism?.ifLet(
                    { left.isValid == true },
                    {
                        // The sign is flipped when refractionCylinder is 1, so an astigmatism of
                        // 0.75 is formatted from -0.75. leftAstigS stores the flipped text as
                        // well.
                        leftAstigS = (
                            (if (measurementResult.refractionCylinder == 1) -1 * it else it).toTwoDigit()
                        ).explicitSign()
                        svgString.replace("%astL", leftAstigS!!)
                    }
                ) ?: svgString.replace("%astL", getString(R.string.na))

                svgString = left.axis?.ifLet(
                    { left.isValid == true },
                    {
                        leftAxisS = it.toOneDigit()
                        svgString.replace("%aL", "$leftAxisS°")
                    }
                ) ?: svgString.replace("%aL", getString(R.string.na))

                svgString = left.reliability?.ifLet(
                    { left.isValid == true },
                    {
                        // Reliability is kept as its plain toString text, with no rounding.
                        leftFaultS = it.toString()
                        svgString.replace("%fL", leftFaultS!!)
                    }
                ) ?: svgString.replace("%fL", getString(R.string.na))

                svgString = left.sphere?.ifLet(
                    { left.isValid == true },
                    {
                        leftSphereS = it.toTwoDigit().explicitSign()
                        svgString.replace("%sphL", leftSphereS!!)
                    }
                ) ?: svgString.replace("%sphL", getString(R.string.na))

                svgString = left.sphericalEquivalent?.ifLet(
                    { left.isValid == true },
                    {
                        leftSphericalEquivalentS = it.toTwoDigit().explicitSign()
                        svgString.replace("%spheL", leftSphericalEquivalentS!!)
                    }
                ) ?: svgString.replace("%spheL", getString(R.string.na))

                // A null flag counts as not high.
                leftIsHighDiopters = left.isHighDiopters ?: false

                // When isHighDiopters is true, isHighMyopia must be non-null, and so must
                // isHighHypermetropia if myopia is false, or !! throws. Myopia wins when both are
                // true, and neither gives n/a.
                val leftHigh = if (leftIsHighDiopters) {
                    if (left.isHighMyopia!!) {
                        getString(R.string.high_m)
                    } else if (left.isHighHypermetropia!!) {
                        getString(R.string.high_h)
                    } else {
                        getString(R.string.na)
                    }
                } else {
                    getString(R.string.na)
                }

                // Unlike the ifLet fields, this reads isValid with !!, so a null isValid throws
                // here instead of producing n/a.
                svgString =
                    if (left.isValid!!) svgString.replace("%HighL", leftHigh)
                    else svgString.replace("%HighL", getString(R.string.na))

                svgString = left.gazeX?.ifLet(
                    { left.isValid == true },
                    {
                        // The Boolean records whether the raw gaze is non-negative, so -2.5 gives
                        // false, and it travels alongside the signed text.
                        leftGazeX =
                            Pair(it.toOneDigit().explicitSign(), it >= 0)
                        svgString.replace("%gazxL", leftGazeX!!.first + "°")
                    }
                ) ?: svgString.replace("%gazxL", getString(R.string.na))

                svgString = left.gazeY?.ifLet(
                    { left.isValid == true },
                    {
                        leftGazeY =
                            Pair(it.toOneDigit().explicitSign(), it >= 0)
                        svgString.replace("%gazyL", leftGazeY!!.first + "°")
                    }
                ) ?: svgString.replace("%gazyL", getString(R.string.na))
            }

            // Mirrors the left-eye block with R placeholders and the same validity, sign and !!
            // rules.
            mainExam.rightRefraction?.let { right ->
                svgString = right.dimension?.ifLet(
                    { right.isValid == true },
                    {
                        rightDimensionS = it.toOneDigit()
                        svgString.replace("%dimR", "$rightDimensionS mm")
                    }
                ) ?: svgString.replace("%dimR", getString(R.string.na))

                svgString = right.astigmatism?.ifLet(
                    { right.isValid == true },
                    {
                        rightAstigS = (
                            (if (measurementResult.refractionCylinder == 1) -1 * it else it).toTwoDigit()
                        ).explicitSign()
                        svgString.replace("%astR", rightAstigS!!)
                    }
                ) ?: svgString.replace("%astR", getString(R.string.na))

                svgString = right.axis?.ifLet(
                    { right.isValid == true },
                    {
                        rightAxisS = it.toOneDigit()
                        svgString.replace("%aR", "$rightAxisS°")
                    }
                ) ?: svgString.replace("%aR", getString(R.string.na))

                svgString = right.reliability?.ifLet(
                    { right.isValid == true },
                    {
                        rightFaultS = it.toString()
                        svgString.replace("%fR", rightFaultS!!)
                    }
                ) ?: svgString.replace("%fR", getString(R.string.na))

                svgString = right.sphere?.ifLet(
                    { right.isValid == true },
                    {
                        rightSphereS = it.toTwoDigit().explicitSign()
                        svgString.replace("%sphR", rightSphereS!!)
                    }
                ) ?: svgString.replace("%sphR", getString(R.string.na))

                svgString = right.sphericalEquivalent?.ifLet(
                    { right.isValid == true },
                    {
                        rightSphericalEquivalentS = it.toTwoDigit().explicitSign()
                        svgString.replace("%spheR", rightSphericalEquivalentS!!)
                    }
                ) ?: svgString.replace("%spheR", getString(R.string.na))

                rightIsHighDiopters = right.isHighDiopters ?: false

                val rightHigh = if (rightIsHighDiopters) {
                    if (right.isHighMyopia!!) {
                        getString(R.string.high_m)
                    } else if (right.isHighHypermetropia!!) {
                        getString(R.string.high_h)
                    } else {
                        getString(R.string.na)
                    }
                } else {
                    getString(R.string.na)
                }

                svgString =
                    if (right.isValid!!) svgString.replace("%HighR", rightHigh)
                    else svgString.replace("%HighR", getString(R.string.na))

                svgString = right.gazeX?.ifLet(
                    { right.isValid == true },
                    {
                        rightGazeX =
                            Pair(it.toOneDigit().explicitSign(), it >= 0)
                        svgString.replace("%gazxR", rightGazeX!!.first + "°")
                    }
                ) ?: svgString.replace("%gazxR", getString(R.string.na))

                svgString = right.gazeY?.ifLet(
                    { right.isValid == true },
                    {
                        rightGazeY =
                            Pair(it.toOneDigit().explicitSign(), it >= 0)
                        svgString.replace("%gazyR", rightGazeY!!.first + "°")
                    }
                ) ?: svgString.replace("%gazyR", getString(R.string.na))
            }

            // A distance of zero or below counts as missing and yields n/a. pupilsDistance keeps
            // the formatted text for MeasureResultValueData.
            svgString = mainExam.twoPupils?.pupilsDistance?.ifLet(
                { it > 0 },
                {
                    it.toOneDigit().apply {
                        pupilsDistance = this
                    }

                    svgString.replace("%PD", "$pupilsDistance mm")
                }
            ) ?: svgString.replace("%PD", getString(R.string.na))

            // A NaN angle yields n/a. The angle goes into the SVG only and is not stored anywhere
            // else.
            svgString = mainExam.twoPupils?.pupilsAngle?.ifLet(
                { !it.isNaN() },
                {
                    svgString.replace("%PA", it.toOneDigit() + "°")
                }
            ) ?: svgString.replace("%PA", getString(R.string.na))

            // The map holds a size entry and X0/Y0 up to X(size-1)/Y(size-1). With size 3 it reads
            // three pairs and skips any index whose X or Y is missing. A missing size adds
            // nothing.
            mainExam.leftGazePoint?.let {
                val size = it["size"]?.toInt()
                size?.let { size ->
                    for (i in 0 until size) {
                        val x = it["X$i"]
                        val y = it["Y$i"]
                        if (x != null && y != null)
                            leftGazePoint.add(Pair(x, y))
                    }
                }
            }

            // Same map layout and skipping rules as the left eye.
            mainExam.rightGazePoint?.let {
                val size = it["size"]?.toInt()
                size?.let { size ->
                    for (i in 0 until size) {
                        val x = it["X$i"]
                        val y = it["Y$i"]
                        if (x != null && y != null)
                            rightGazePoint.add(Pair(x, y))
                    }
                }
            }

            val gazeList = Pair(leftGazePoint, rightGazePoint)

            // Arguments are positional, so the order here (left eye, then right eye, then pupil
            // distance) has to follow the constructor. All values are formatted strings or flags,
            // not raw numbers.
            val map = MeasureResultValueData(
                leftDimensionS,
                leftAstigS,
                leftAxisS,
                leftFaultS,
                leftSphereS,
                leftSphericalEquivalentS,
                leftIsHighDiopters,
                leftGazeX,
                leftGazeY,
                rightDimensionS,
                rightAstigS,
                rightAxisS,
                rightFaultS,
                rightSphereS,
                rightSphericalEquivalentS,
                rightIsHighDiopters,
                rightGazeX,
                rightGazeY,
                pupilsDistance
            )

            // Screening runs only when both the threshold table and the per-test results arrived.
            // Otherwise no screening placeholder is filled and measureResultObject is not updated.
            if (measurementResult.measureResultsScreeningTable != null && measurementResult.measureResultsScreening != null) {
                val screeningTable = measurementResult.measureResultsScreeningTable!!
                // Reads the table as six rows of seven cells from index 7 to 48, one row per age
                // range. Cells 1 to 6 of a row are the thresholds of the six tests, and cell 0 is
                // only logged. The list needs at least 49 entries or subList throws.
                val screeningTableValue = arrayListOf(
                    screeningTable.subList(7, 14),
                    screeningTable.subList(14, 21),
                    screeningTable.subList(21, 28),
                    screeningTable.subList(28, 35),
                    screeningTable.subList(35, 42),
                    screeningTable.subList(42, 49)
                )

                // Debug logging of each table row; it does not affect the result.
                for (screen in screeningTableValue) {
                    for (value in screen) {
                        Log.d("TEST", value)
                    }
                    Log.d("TEST", "\n")
                }

                val results = measurementResult.measureResultsScreening!!
                // Reads the results as six triples from index 3 to 20, one per test in the order
                // used below. Item 0 goes to the matching %screenN placeholder and item 2 holds
                // the outcome. Fewer than 21 entries makes subList throw.
                val screeningResultValue = arrayListOf(
                    results.subList(3, 6),
                    results.subList(6, 9),
                    results.subList(9, 12),
                    results.subList(12, 15),
                    results.subList(15, 18),
                    results.subList(18, 21)
                )

                svgString = svgString.replace("%screen1", screeningResultValue[0][0])
                svgString = svgString.replace("%screen2", screeningResultValue[1][0])
                svgString = svgString.replace("%screen3", screeningResultValue[2][0])
                svgString = svgString.replace("%screen4", screeningResultValue[3][0])
                svgString = svgString.replace("%screen5", screeningResultValue[4][0])
                svgString = svgString.replace("%screen6", screeningResultValue[5][0])
                svgString = svgString.replace("%sage", ageRange.range)

                // Both of these placeholders are always cleared to empty text.
                svgString = svgString.replace("%LOK", "")
                svgString = svgString.replace("%LNOK", "")

                // Each pair is a label built from the age row's threshold plus an outcome mapped
                // from item 2: OK gives true, NO gives false, and anything else gives null. With
                // ageRange ordinal 2 the row spans table indices 21 to 27, so the first label uses
                // entry 22.
                val screeningThreshold = ScreeningTableThreshold(
                    Pair(
                        "Sph < " + screeningTableValue[ageRange.ordinal][1] + "D",
                        when (screeningResultValue[0][2]) {
                            "OK" -> true
                            "NO" -> false
                            else -> null
                        }
                    ),
                    Pair(
                        "Sph < " + screeningTableValue[ageRange.ordinal][2] + "D",
                        when (screeningResultValue[1][2]) {
                            "OK" -> true
                            "NO" -> false
                            else -> null
                        }
                    ),
                    Pair(
                        "Cyl < " + screeningTableValue[ageRange.ordinal][3] + "D",
                        when (screeningResultValue[2][2]) {
                            "OK" -> true
                            "NO" -> false
                            else -> null
                        }
                    ),
                    Pair(
                        "Diff < " + screeningTableValue[ageRange.ordinal][4] + "D",
                        when (screeningResultValue[3][2]) {
                            "OK" -> true
                            "NO" -> false
                            else -> null
                        }
                    ),
                    Pair(
                        "Diff < " + screeningTableValue[ageRange.ordinal][5] + "mm",
                        when (screeningResultValue[4][2]) {
                            "OK" -> true
                            "NO" -> false
                            else -> null
                        }
                    ),
                    Pair(
                        "< " + screeningTableValue[ageRange.ordinal][6] + "°",
                        when (screeningResultValue[5][2]) {
                            "OK" -> true
                            "NO" -> false
                            else -> null
                        }
                    )
                )

                this.screeningThreshold = screeningThreshold

                measureResult = screeningThreshold.extractResultAsString()

                // The threshold labels come from the same age row and columns as the pairs above.
                svgString = svgString.replace("%screenM1", "Sph &min; " + screeningTableValue[ageRange.ordinal][1] + "D")
                svgString = svgString.replace("%screenM2", "Sph &min; " + screeningTableValue[ageRange.ordinal][2] + "D")
                svgString = svgString.replace("%screenM3", "Cyl &min; " + screeningTableValue[ageRange.ordinal][3] + "D")
                svgString = svgString.replace("%screenM4", "Diff &min; " + screeningTableValue[ageRange.ordinal][4] + "D")
                svgString = svgString.replace("%screenM5", "Diff &min; " + screeningTableValue[ageRange.ordinal][5] + "mm")
                svgString = svgString.replace("%screenM6", "&min; " + screeningTableValue[ageRange.ordinal][6] + "°")

                // Normal only when all six outcomes are exactly true. A NO or an unrecognised
                // outcome gives refer, and only one of %sresultG and %sresultR receives text.
                svgString = if (
                    screeningThreshold.hyperopia?.second == true &&
                    screeningThreshold.myopia?.second == true &&
                    screeningThreshold.astigmatism?.second == true &&
                    screeningThreshold.anisometropia?.second == true &&
                    screeningThreshold.anisocoria?.second == true &&
                    screeningThreshold.gaze?.second == true
                ) {
                    svgString.replace("%sresultG", getString(R.string.normal)).replace(
                        "%sresultR",
                        ""
                    )
                } else {
                    svgString.replace("%sresultG", "").replace(
                        "%sresultR", getString(R.string.refer)
                    )
                }

                // This is the only assignment, so results without screening data never produce a
                // fresh object.
                measureResultObject = MeasureResultObject(
                    map,
                    screeningThreshold,
                    gazeList
                )

            }
            // Success is posted first. When the exam carries a nonzero or missing error code, the
            // failure posted just after becomes the latest value.
            measureResultObject?.let {
                measureResultMutableLiveData.postValue(Result.success(it))
            }

            // A missing code is stored as -1, and zero means no error.
            examErrorCode = mainExam.examData?.examErrorCode ?: -1

            // A null code also differs from 0, so it counts as an error and is deserialized as -1
            // through the fallback.
            if (mainExam.examData?.examErrorCode != 0) {
                val errorCode = mainExam.examData?.examErrorCode
                val errorData = ErrorDeserialization.errorDeserialization(errorCode ?: examErrorCode)

                measureResultMutableLiveData.postValue(
                    Result.failure(
                        Throwable(errorData.errorCode.toString())
                    )
                )
            }

            // Marks the result half as done. onCompleted posts only if the image half is already
            // done too.
            measurementCompleted = true
            onCompleted()
        }

        // Runs even when there is no main exam. The write task reads the lastReadInputConfig
        // property, not this parameter.
        if (lastReadInputConfig?.autostart == true) writeOutputInSharedFolder()
    }

    /**
     * Optionally uploads the pupil images for AI analysis and, when the final image is present,
     * completes the image half for onCompleted. It reads measureResultObject and examErrorCode, so
     * it relies on onMeasurementResult having run first.
     */
    private fun onMeasurementImage(measureImage: MeasureImage) {

        // A missing sphere is marked -1000 for the cloud checks. Both strings stay empty when no
        // result object exists, and then neither check can match.
        var lS = ""
        var rS = ""

        measureResultObject?.let {
            lS = it.measureResultValueData.leftSphere ?: "-1000"
            rS = it.measureResultValueData.rightSphere ?: "-1000"
        }

        // Only these three exam error codes allow the cloud warning. Any other code, including -1
        // and 0, suppresses it.
        val canShowMessage =
            examErrorCode == 17 || examErrorCode == 18 || examErrorCode == 99

        // The upload and its callbacks run on the io scheduler and do not hold up the image
        // handling below. Its progress goes to aiDataStatusLiveData.
        if (isAIAvailable) {
            _aiDataStatusMutableLiveData.postValue(AIDataStatus.SENDING)
            BaseAdapticaApplication.instance.restClientApp.scope = AccessTokenInterceptor.Scope.MACHINE_LEARNING
            BaseAdapticaApplication.instance.restClientApp.prepareRequest(MeasurementEndpoint::class.java)
                .sendPupils(measureImage)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    {
                        Log.d("CLOUD", "PUPILS SENT")
                        _aiDataStatusMutableLiveData.postValue(AIDataStatus.SUCCESS)

                        // The two eye checks are independent, so both may post. When both match,
                        // the right eye's false is posted last.
                        if (it.nLeft > 3 && lS == "-1000" && (it.nl < it.cl || it.nl < it.kl) && canShowMessage) {
                            _showCloudResponseErrorLiveData.postValue(true)
                        }

                        if (it.nRight > 3 && rS == "-1000" && (it.nr < it.cr || it.nr < it.kr) && canShowMessage) {
                            _showCloudResponseErrorLiveData.postValue(false)
                        }
                    },
                    {
                        _aiDataStatusMutableLiveData.postValue(AIDataStatus.FAILURE)
                        Log.d("CLOUD", "PUPILS NOT SENT")
                    }
                )
        }

        // Only an image set carrying measureImageLast completes the image half. Earlier sets still
        // go through the upload above.
        if (measureImage.measureImageLast != null) {
            pupilImages = measureImage

            // Completion is recorded only while the result-task handle exists and is not disposed.
            // After onCleared, or with no handle stored, the images are kept but nothing
            // completes.
            if (measureResultDisposable?.isDisposed == false) {
                measureDateLong = System.currentTimeMillis()
                measureImageCompleted = true
                onCompleted()
            }
        }
    }

    /**
     * Does nothing until both halves are done, and posts again on each later call. pupilImages is
     * non-null by then, because measureImageCompleted is set only after it is assigned.
     */
    fun onCompleted() {
        if (measureImageCompleted && measurementCompleted) {
            // All completed
            measurementCompletedMutableLiveData.postValue(
                MeasurementCompletedDTO(
                    measurementNumber,
                    measureDateLong.toString(),
                    pupilImages!!,
                    svgString
                )
            )
        }
    }

    /**
     * True while a config is known and writeOutputTask has not yet run.
     */
    fun shouldWriteOutputInSharedFolder() =
        lastReadInputConfig != null && !outputWrittenInSharedFolder

    /**
     * Runs writeOutputTask in the background and keeps its handle for onCleared.
     */
    fun writeOutputInSharedFolder() {
        writeOutputDisposable = false.executeInBackgroundWithDisposable(writeOutputTask)
    }

    /**
     * Background body of getMeasResult: posts Collecting, reads the results from the badge, fills
     * the report, then optionally reads the images. The Boolean decides whether the input config,
     * and with it the CSV and the autostart write, is forwarded.
     */
    private val getMeasResultTask = { notifyTaskCompleted: Boolean ->
        Log.d(
            "normalMeasurementVM",
            "getMeasResultTask: " + Thread.currentThread().name
        )
        statusMutableLiveData.postValue(
            statusMutableLiveData.value?.ifSuccess {
                StatusData(statusConection = "Collecting...").toSuccess()
            } ?: StatusData(statusConection = "Collecting...").toSuccess()
        )
        val result = BaseAdapticaApplication.instance.baseBadge.getMeasResults()
        Log.d("normalMeasurementVM", "getMeasResultTask: Got results")

        if (result.isSuccess()) {
            onMeasurementResult(
                result.extractResult()!!,
                BaseAdapticaApplication.instance.baseBadge.lastReadInputConfig?.takeUnless { notifyTaskCompleted }
            )

            statusMutableLiveData.postValue(StatusData(statusConection = "Ok").toSuccess())
        } else {
            // Any failed result read is reported on the result stream as the fixed code -101. The
            // badge's own code, when it can be extracted, goes to the status stream.
            val errorData =
                ErrorDeserialization.errorDeserialization(-101)
            measureResultMutableLiveData.postValue(Result.failure(Throwable(errorData.errorCode.toString())))

            result.extractErrorCode()
                ?.let { statusMutableLiveData.postValue(StatusData(statusCode = it).toFailure()) }
        }

        if (BaseAdapticaApplication.instance.shouldRequestMeasImg) {
            // Images are requested even when the result read failed, so onMeasurementImage may run
            // without a fresh result object.
            val resultImage = BaseAdapticaApplication.instance.baseBadge.getMeasImage()

            if (resultImage.isSuccess()) {
                onMeasurementImage(resultImage.extractResult()!!)
                statusMutableLiveData.postValue(StatusData(statusConection = "Ok").toSuccess())
            } else {
                resultImage.extractErrorCode()
                    ?.let { statusMutableLiveData.postValue(StatusData(statusCode = it).toFailure()) }
            }
        }
    }

    /**
     * Writes the CSV and the filled SVG to the shared folder, with the patient name as project
     * name and a fixed patient id. lastReadInputConfig must be non-null or !! throws, and the
     * written flag is set only after the write call returns.
     */
    private val writeOutputTask = { _: Boolean ->
        SharedFolderManager.writeMeasureToFileSystem(
            context = getApplication(),
            inputConfig = lastReadInputConfig!!,
            csvResult = csvResultsString,
            svgString = svgString,
            projectName = patientName,
            patientId = "default id"
        )

        outputWrittenInSharedFolder = true
    }

    /**
     * Resolves a string resource through the application resources. It supplies the n/a, high,
     * normal and refer labels used in the SVG.
     */
    private fun getString(
        @StringRes resourceId: Int
    ) = resources.getString(resourceId)
}

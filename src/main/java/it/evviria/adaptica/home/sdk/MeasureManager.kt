/*
 * Drives one screening-device session over Bluetooth: scanning, connecting, sending measurement
 * parameters, polling the device until the test is done, then fetching the results and formatting
 * them for display. Every outcome reaches the rest of the app as a sticky EventBus post: the
 * scanned device list, a connected device, an error object with a numeric code, a formatted
 * result, a report record, or a completion notice. Each step of a measurement is started from the
 * reply callback of the step before it, from startMeas through status polling to getMeasResult and
 * onMeasurementResult. Fields carry state between those steps: ageRange, set at start, later picks
 * the screening threshold row, and measurementNumber and measureDate are filled in from the
 * results.
 */
package it.evviria.adaptica.home.sdk

import android.util.Log

import io.reactivex.disposables.Disposable

import it.evviria.adaptica.AdapticaApplication
import it.evviria.adaptica.baseadaptica.command_data.BluetoothRepository
import it.evviria.adaptica.baseadaptica.command_data.CommandRepository
import it.evviria.adaptica.baseadaptica.command_data.CommandService
import it.evviria.adaptica.baseadaptica.data.AgeRange
import it.evviria.adaptica.baseadaptica.data.MeasureParametersData
import it.evviria.adaptica.baseadaptica.data.MeasureResultObject
import it.evviria.adaptica.baseadaptica.data.MeasureResultValueData
import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.MeasureStatusData
import it.evviria.adaptica.baseadaptica.data.MeasureType
import it.evviria.adaptica.baseadaptica.data.ScreeningTableThreshold
import it.evviria.adaptica.baseadaptica.error_data.ErrorDeserialization
import it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport
import it.evviria.adaptica.data.dto.SDKMeasurementCompletedDTO
import it.evviria.adaptica.utils.explicitSign
import it.evviria.adaptica.utils.executeInBackgroundAfter
import it.evviria.adaptica.utils.executeInBackgroundWithDisposable
import it.evviria.adaptica.utils.ifLet
import it.evviria.adaptica.utils.safeDispose
import it.evviria.adaptica.utils.toOneDigit
import it.evviria.adaptica.utils.toTwoDigit

import org.apache.log4j.Logger
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class MeasureManager : MeasureProxyInterface {
    /**
     * The same CommandService instance serves both repositories; the cast on the next line throws
     * ClassCastException when the class is built if it does not also implement
     * BluetoothRepository.
     */
    internal val commandRepository: CommandRepository = CommandService
    private val bluetoothRepository: BluetoothRepository = commandRepository as BluetoothRepository
    /**
     * Assigned only in onMeasurementResult, and only from a non-negative exam number, so it keeps
     * the previous value, or -1, when a result carries none.
     */
    private var measurementNumber: Long = -1 //当前的测试序号,-1表示没有测试
    /**
     * Holds the exam error code of the last result, or -1 when the result had no exam data.
     */
    private var examErrorCode = -1

    /**
     * Written by startMeas through setMeasBar; its ordinal later selects which of the six
     * threshold rows labels the screening result, so it must match the test that produced the
     * result.
     */
    var ageRange: AgeRange = AgeRange.AGE_2
    /**
     * Replaced only by a non-blank exam date from a result; otherwise it keeps "N.A." or the
     * earlier date.
     */
    private var measureDate = "N.A."
    /**
     * Placeholder text put into result strings in place of a number: na for the axis of a
     * high-diopter eye, high_m or high_h for its sphere.
     */
    private val na = "N.A."
    private val high_m = "High M"
    private val high_h = "High h"
    private var measureResultDisposable: Disposable? = null
    /**
     * Cleared and rebuilt on every result, and left null when the screening lists are missing.
     */
    private var measureResultObject: MeasureResultObject? = null
    /**
     * Instance posted after each scan; its list is cleared and refilled on every scan, so earlier
     * subscribers see the new contents.
     */
    val blueDeviceObject = BlueDeviceObject()
    var measureType: MeasureType = MeasureType.BOTH
    private var cont = 0
    private var contI = 0
    /**
     * Only the connect callbacks write this flag; disconnect does not reset it.
     */
    private var isconnected = false

    /**
     * 用于检查是否完成测量结果的返回
     */
    private var measurementCompleted = false
    /**
     * Used with !! when an exam error is turned into text, so it must be non-null whenever a
     * result carries a nonzero error code.
     */
    internal val context = AdapticaApplication.instance         // Application Context
    internal val logger = Logger.getLogger(TAG)

    /**
     * Only logs; no connection or resource is opened here.
     */
    override fun open() {
        Log.i(TAG, "open: ")
    }

    override fun scan() {
        logger.info("开始扫描蓝牙设备")
        // Scanned devices are appended to the shared list, which is cleared when a scan starts.
        // The whole object is posted once, when the scan completes.
        blueDeviceObject.deviceListScanned.clear()
        bluetoothRepository.scan(
            onUpdateList = {
                logger.info("扫描到蓝牙设备：" + it.name + "  ," + it.macAddress + "  , " + it.isConnected)
                blueDeviceObject.deviceListScanned.add(it)

            }, onScanCompleted = {
                EventBus.getDefault().postSticky(blueDeviceObject)
                logger.info("扫描完成")
            }
        )
    }

    /**
     * Both outcomes are reported only through sticky posts: the device object on success, and an
     * error with code 400 on failure.
     */
    override fun connect(deviceMacAddress: String) {
        Log.i(TAG, "connect: ")
        logger.info("与 $deviceMacAddress 建立蓝牙连接")
        bluetoothRepository.connect(
            deviceMacAddress, {
                logger.info("与 " + it.name + " 成功建立蓝牙连接")
                // Posting sticky lets a screen that registers later still receive the connected
                // device.
                EventBus.getDefault().postSticky(it)
                isconnected = true
            }, {
                logger.error("与 $deviceMacAddress 建立蓝牙连接失败")
                EventBus.getDefault().postSticky(
                    MeasureErrorObject(
                        400,
                        ErrorLevel.Application_Exception,
                        "连接失败",
                        "请重试！"
                    )
                )
                isconnected = false
            })

    }

    /**
     * A null callback value posts nothing, leaving any earlier sticky state in place.
     */
    override fun disconnect() {
        // The disconnected device replaces the sticky connected one, so a later register does not
        // replay a stale connection.
        bluetoothRepository.disconnect { it?.let(DisconnectStickyPoster) }
    }

    /**
     * 设置测试参数
     */
    private fun setMeasBar(
        ageRangeIndex: Int,
        measureTypeIndex: Int,
        onResponse: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // An index outside AgeRange.values() or MeasureType.values() throws
        // ArrayIndexOutOfBoundsException here, before any command goes to the device.
        ageRange = AgeRange.values()[ageRangeIndex]
        measureType = MeasureType.values()[measureTypeIndex]

        // The eye parameter is the ordinal of the chosen MeasureType as a string; for example, the
        // type at index 2 is sent as "2".
        commandRepository.setMeasPar(
            MeasureParametersData(
                _measureParametersPkg = "1000",
                _measureParametersAge = ageRange.range,
                _measureParametersEye = measureType.ordinal.toString()
            ),
            { onResponse() }, { onError(it) }
        )
    }


    override fun startMeas(ageRangeIndex: Int, measureTypeIndex: Int) {
        logger.info("向筛查仪发送测试配置命令 年龄索引：$ageRangeIndex 测量类型索引：$measureTypeIndex")
        // Once the device accepts the parameters, StartMeasAction sends START_MEAS and status
        // polling starts after that. If the parameters fail, code 405 is posted and no polling
        // happens.
        val response = StartMeasAction(this)
        setMeasBar(ageRangeIndex, measureTypeIndex, response) {
            logger.error("发送测试配置命令失败", it)
            EventBus.getDefault().postSticky(
                MeasureErrorObject(
                    405, ErrorLevel.Application_Exception, "测试配置异常",
                    "测试未开始，请确认测试配置信息"
                )
            )
        }
    }

    /**
     * 用于函数重载，添加了参数applicationType的调用
     * @param ageRangeIndex 筛查表索引，从0到5。
     * @param measureTypeIndex 测量类型
     * @param applcationType 应用类型
     */
    override fun startMeas(ageRangeIndex: Int, measureTypeIndex: Int, applcationType: Int) {
        // Only logs; no parameters or commands go to the device, so this overload never starts a
        // measurement.
        logger.info("调用了预留功能")
    }

    private fun getMeasResult() {
        logger.info("开始执行获取测量结果的命令")
        // The disposable is kept so onUnregister can cancel a result request still in flight; the
        // helper passes a MeasureManager into the block, and the block calls through it.
        measureResultDisposable =
            executeInBackgroundWithDisposable { manager ->
                manager.commandRepository.getMeasResult({ manager.onMeasurementResult(it) }, {
                    // A result that can't be read is posted like a failed status poll (403).
                    logger.error("获取测量结果错误", it)
                    EventBus.getDefault().postSticky(
                        MeasureErrorObject(403, ErrorLevel.System_Exception, "测试异常", it.message.toString())
                    )
                }, {})
            }
    }

    override fun onUnregister() {
        // Cancels only the result request held in measureResultDisposable and the Bluetooth status
        // listener.
        measureResultDisposable.safeDispose()
        bluetoothRepository.stopListeningBluetoothStatus()
        logger.info("释放dispose资源和蓝牙监听")
    }


    /**
     * 蓝牙连接改变，监听回调
     */
    override fun setObserveBluetoothState() {
        // Each status change is posted sticky as received, so the latest one is replayed to new
        // subscribers.
        bluetoothRepository.getBluetoothStatus { EventBus.getDefault().postSticky(it) }
    }

    /**
     * Returns -1 until a result with a non-negative exam number has arrived.
     */
    fun getMeasurementNumber(): Long {
        return measurementNumber
    }


    /**
     * 执行获取测量状态的命令
     */
    internal fun getMeasStatus() {
        // Polling works by issuing the next status request, after a pause, from the reply callback
        // of the previous one. It continues until the device reports activity "0" and status "0".
        // An error reply posts code 403, and no further request is issued after it.
        commandRepository.getMeasStatus(
            {
                // Decides whether polling goes on, stops with an error, or moves on to fetching
                // results.
                onMeasureStatusDataReceived(it)
            },
            {
                logger.error("获取实时测量状态值错误", it)
                EventBus.getDefault().postSticky(
                    MeasureErrorObject(
                        403,
                        ErrorLevel.System_Exception,
                        "测试异常",
                        it.message.toString()
                    )
                )
            }
        )
    }

    /**
     * 返回结果处理
     */
    private fun onMeasureStatusDataReceived(measureStatusData: MeasureStatusData) {
        // Runs once per status reply and picks one of three outcomes. A null reply with status "0"
        // posts 404 and ends polling; any other null reply polls again. A reply with activity "0"
        // and status "0" fetches results, and anything else polls again. For example, activity "2"
        // with status "0" schedules another poll after STATUS_POLL_DELAY_MS.
        cont++
        if (measureStatusData.isNull) {
            if (measureStatusData.measureStatusMStatus == "0") {
                logger.error("测试未完成")
                EventBus.getDefault().postSticky(
                    MeasureErrorObject(
                        404,
                        ErrorLevel.Application_Exception,
                        "测试异常",
                        "测试未完成"
                    )
                )
            } else {
                pollMeasStatus()
            }
        } else {
            // The ok flag does not change the outcome; only activity and status decide it.
            if (measureStatusData.measureStatusOk == "false" || measureStatusData.measureStatusOk.isEmpty()) {
                // 不处理
            }

            if (measureStatusData.measureStatusActivity.isNotEmpty()) {
                measureStatusData.measureStatusActivity.toInt()
                //获取实时状态，并不代表进入活动阶段
                if (measureStatusData.measureStatusActivity == "0" && measureStatusData.measureStatusMStatus == "0") {
                    logger.info("获取全部的实时状态数据，开始获取测量结果")
                    getMeasResult()
                } else
                    pollMeasStatus()
            } else
                pollMeasStatus()
        }
        contI++
    }

    /**
     * Asks for the status again after a pause, so the device is not polled in a tight loop.
     */
    private fun pollMeasStatus() {
        // Runs on a background helper that hands a MeasureManager to the block, so each reply
        // schedules at most one follow-up request.
        executeInBackgroundAfter(STATUS_POLL_DELAY_MS, TimeUnit.MILLISECONDS) { it.getMeasStatus() }
    }


    /**
     *测试结果传回。
     */
    internal fun onMeasurementResult(measurementResult: MeasureResultsData) {
        // Single eye examination parameters
        var lDimension: String? = null
        // Each formatted value stays null unless the device sent a usable number, so a field that
        // is missing or NaN shows up as null in MeasureResultValueData.
        var lAstigmatism: String? = null
        var lAxis: String? = null
        var lReliability: String? = null
        var lSphere: String? = null
        var lSphericalEquivalent: String? = null
        var lIsHighDiopters = false
        var lGazeX: Pair<String, Boolean>? = null
        var lGazeY: Pair<String, Boolean>? = null
        var rDimension: String? = null
        var rAstigmatism: String? = null
        var rAxis: String? = null
        var rReliability: String? = null
        var rSphere: String? = null
        var rSphericalEquivalent: String? = null
        var rIsHighDiopters = false
        var rGazeX: Pair<String, Boolean>? = null
        var rGazeY: Pair<String, Boolean>? = null

        // Double eye examination parameters
        var pupilsDistance: String? = null //目间距
        val leftGazePoints: ArrayList<Pair<Float, Float>> = ArrayList()
        val rightGazePoints: ArrayList<Pair<Float, Float>> = ArrayList()

        // Nothing below runs, not even the completion post, when the result has no refraction or
        // no main exam.
        measurementResult.measureResultsRefraction?.mainExam?.run {
            examData?.let { data ->
                data.examNumber.ifLet({ number -> number >= 0 }, { measurementNumber = it })
            }
            examData?.examDate?.ifLet({ date -> date.isNotBlank() }, { measureDate = it })
            ////////////////////////////////////////////////////////////////////////////////////////
            // Left eye measurement result
            ////////////////////////////////////////////////////////////////////////////////////////
            leftRefraction?.run {
                // Each value passes only if it is not NaN, and reliability only if it is
                // non-negative; values that pass are formatted with toOneDigit or toTwoDigit, and
                // signed ones with explicitSign.
                dimension?.ifLet({ value -> !value.isNaN() }, { lDimension = it.toOneDigit() })
                // With refractionCylinder equal to 1 the sign of the cylinder is flipped before
                // formatting; for example, 0.75 is formatted as -0.75. Any other value keeps the
                // sign from the device.
                astigmatism?.ifLet({ value -> !value.isNaN() }, { lAstigmatism = if(measurementResult.refractionCylinder == 1)(-1 * (it)).toTwoDigit().explicitSign() else (it).toTwoDigit().explicitSign() })
                // For high diopters, the axis is shown as "N.A.", and below, the sphere is
                // replaced by "High M" or "High h" instead of a number. The axis ends in "°",
                // which readers of the report parse up to.
                axis?.ifLet({ value -> !value.isNaN() }, { lAxis = if (isHighDiopters == true) na else it.toOneDigit() + "°" })
                reliability?.ifLet({ value -> value >= 0 }, { lReliability = it.toString() })
                // For a high-diopter eye, isHighMyopia equal to true gives "High M"; any other
                // value, including null, gives "High h".
                sphere?.ifLet({ value -> !value.isNaN() }, { lSphere = if (isHighDiopters == true) (if (isHighMyopia == true) high_m else high_h) else it.toTwoDigit().explicitSign() })
                sphericalEquivalent?.ifLet({ value -> !value.isNaN() }, { lSphericalEquivalent = it.toTwoDigit().explicitSign() })
                // Diopters
                lIsHighDiopters = isHighDiopters ?: false
                // If highDiopters is true the isHighMyopia or isHighHipermetropia must be true
                if (lIsHighDiopters) {
                    // With isHighDiopters true, the !! operators throw NullPointerException if the
                    // device leaves isHighMyopia null, or leaves isHighHypermetropia null while
                    // isHighMyopia is false.
                    if (isHighMyopia!! == true) {
                    } else if (isHighHypermetropia!!) {
                    }
                }
                // Each gaze value is kept as a pair of its signed text and whether it is at least
                // zero; for example, -0.0 passes the >= 0f check and so counts as true.
                gazeX?.ifLet({ value -> !value.isNaN() }, { lGazeX = it.toOneDigit().explicitSign() to (it >= 0f) })

                gazeY?.ifLet({ value -> !value.isNaN() }, { lGazeY = it.toOneDigit().explicitSign() to (it >= 0f) })
            }

            ////////////////////////////////////////////////////////////////////////////////////////
            // RightEye measurement result
            ////////////////////////////////////////////////////////////////////////////////////////
            rightRefraction?.run {
                dimension?.ifLet({ value -> !value.isNaN() }, { rDimension = it.toOneDigit() })
                astigmatism?.ifLet({ value -> !value.isNaN() }, { rAstigmatism = if(measurementResult.refractionCylinder == 1) (-1 * it).toTwoDigit().explicitSign() else it.toTwoDigit().explicitSign() })
                axis?.ifLet({ value -> !value.isNaN() }, { rAxis = if (isHighDiopters == true) na else it.toOneDigit() + "°" })
                reliability?.ifLet({ value -> value >= 0 }, { rReliability = it.toString() })
                sphere?.ifLet({ value -> !value.isNaN() }, { rSphere = if (isHighDiopters == true) (if (isHighMyopia == true) high_m else high_h) else it.toTwoDigit().explicitSign() })
                sphericalEquivalent?.ifLet({ value -> !value.isNaN() }, { rSphericalEquivalent = it.toTwoDigit().explicitSign() })
                // Diopters
                rIsHighDiopters = isHighDiopters ?: false
                // If highDiopters is true the isHighMyopia or isHighHipermetropia must be true
                if (rIsHighDiopters) {
                    if (isHighMyopia!!) {
                    } else if (isHighHypermetropia!!) {
                    }
                }
                gazeX?.ifLet({ value -> !value.isNaN() }, { rGazeX = it.toOneDigit().explicitSign() to (it >= 0f) })
                gazeY?.ifLet({ value -> !value.isNaN() }, { rGazeY = it.toOneDigit().explicitSign() to (it >= 0f) })
            }

            ////////////////////////////////////////////////////////////////////////////////////////
            // Both eyes result
            ////////////////////////////////////////////////////////////////////////////////////////


            twoPupils?.run {
                // Only the distance between pupils is read from the two-eye data; it is formatted
                // with one digit.
                this.pupilsDistance?.ifLet({ value -> !value.isNaN() }, { pupilsDistance = it.toOneDigit() })
            }
            ////////////////////////////////////////////////////////////////////////////////////////
            // Gaze points
            ////////////////////////////////////////////////////////////////////////////////////////
            leftGazePoint?.let {
                // Points are keyed as "size", then "X0"/"Y0", "X1"/"Y1" and so on; size 3.0 reads
                // indices 0 to 2. A point with either coordinate missing is skipped, so the list
                // can be shorter than size.
                it["size"]?.toInt()?.let { size ->
                    for (i in 0 until size) {
                        val x = it["X$i"]
                        val y = it["Y$i"]
                        if (x != null && y != null) leftGazePoints.add(x to y)
                    }
                }
            }
            // Same layout as the left-eye points, read into rightGazePoints.
            rightGazePoint?.let {
                it["size"]?.toInt()?.let { size ->
                    for (i in 0 until size) {
                        val x = it["X$i"]
                        val y = it["Y$i"]
                        if (x != null && y != null) rightGazePoints.add(x to y)
                    }
                }
            }

            val measureData = MeasureResultValueData(
                leftDimension = lDimension,
                leftAstigmatism = lAstigmatism,
                leftAxis = lAxis,
                leftReliability = lReliability,
                leftSphere = lSphere,
                leftSphericalEquivalent = lSphericalEquivalent,
                leftIsHighDiopters = lIsHighDiopters,
                leftGazeX = lGazeX,
                leftGazeY = lGazeY,
                rightDimension = rDimension,
                rightAstigmatism = rAstigmatism,
                rightAxis = rAxis,
                rightReliability = rReliability,
                rightSphere = rSphere,
                rightSphericalEquivalent = rSphericalEquivalent,
                rightIsHighDiopters = rIsHighDiopters,
                rightGazeX = rGazeX,
                rightGazeY = rGazeY,
                pupilsDistance = pupilsDistance
            )

            // Gaze points go out as a pair of lists, left first and right second.
            var measureGazeData = Pair(leftGazePoints, rightGazePoints)

            // measureResultObject is cleared first and only assigned when both screening lists are
            // present. If either list is missing, nothing is posted below.
            measureResultObject = null
            if(measurementResult.measureResultsScreeningTable != null && measurementResult.measureResultsScreening != null) {
                val tableStandard = measurementResult.measureResultsScreeningTable!!
                // Each threshold row is seven entries wide and starts at index 7, giving six rows
                // for entries 7 to 48. A table with fewer than 49 entries makes subList throw
                // IndexOutOfBoundsException.
                val tablist = mutableListOf(
                    tableStandard.subList(7, 14),
                    tableStandard.subList(14, 21),
                    tableStandard.subList(21, 28),
                    tableStandard.subList(28, 35),
                    tableStandard.subList(35, 42),
                    tableStandard.subList(42, 49)
                )
                // Writes every threshold row to logcat under the tag "TEST", then an empty line
                // after each row.
                for (i in tablist) {
                    for (a in i)
                        Log.i("TEST", a)
                    Log.i("TEST", "\n")
                }
                //获取筛查结果
                val screenResult = measurementResult.measureResultsScreening!!
                // Each result row is three entries wide and starts at index 3, giving six rows for
                // entries 3 to 20; only the third entry of each row is read, as the outcome.
                val tablistResult = mutableListOf(
                    screenResult.subList(3, 6),
                    screenResult.subList(6, 9),
                    screenResult.subList(9, 12),
                    screenResult.subList(12, 15),
                    screenResult.subList(15, 18),
                    screenResult.subList(18, 21)
                )

                //屈光度
                val diopteryCylinder = Pair(
                    "Sph < ${tablist[ageRange.ordinal][1]}D", when (tablistResult[0][2]) {
                        "OK" -> true
                        "NO" -> false
                        else -> null
                    }
                )
                // Each of the six checks takes its label from the threshold row of ageRange and
                // its outcome from the matching result row: "OK" gives true, "NO" gives false, and
                // any other text gives null. For example, with ageRange ordinal 0, the limit in
                // this label is tableStandard[9], and the outcome is screenResult[8].
                val diopterySphere = Pair(
                    "Sph < ${tablist[ageRange.ordinal][2]}D", when (tablistResult[1][2]) {
                        "OK" -> true
                        "NO" -> false
                        else -> null
                    }
                )
                //柱镜
                val pillars = Pair(
                    "Cyl < ${tablist[ageRange.ordinal][3]}D", when (tablistResult[2][2]) {
                        "OK" -> true
                        "NO" -> false
                        else -> null
                    }
                )
                //屈光不正
                val refractionErrors = Pair(
                    "Diff < ${tablist[ageRange.ordinal][4]}D", when (tablistResult[3][2]) {
                        "OK" -> true
                        "NO" -> false
                        else -> null
                    }
                )
                //调节
                val adjust = Pair(
                    "Diff < ${tablist[ageRange.ordinal][5]}mm", when (tablistResult[4][2]) {
                        "OK" -> true
                        "NO" -> false
                        else -> null
                    }
                )
                //斜切
                val oblique = Pair(
                    "< ${tablist[ageRange.ordinal][6]}°", when (tablistResult[5][2]) {
                        "OK" -> true
                        "NO" -> false
                        else -> null
                    }
                )
                // The six checks map in this fixed order onto the named threshold fields.
                val screeningT = ScreeningTableThreshold(
                    hyperopia = diopteryCylinder as Pair<String, Boolean>,
                    myopia = diopterySphere as Pair<String, Boolean>,
                    astigmatism = pillars as Pair<String, Boolean>,
                    anisometropia = refractionErrors as Pair<String, Boolean>,
                    anisocoria = adjust as Pair<String, Boolean>,
                    gaze = oblique as Pair<String, Boolean>
                )
                measureResultObject = MeasureResultObject(
                    measureResultValueData = measureData,
                    screeningTableThreshold = screeningT,
                    gazePoints = measureGazeData
                )
            }


            // Two sticky posts go out for the same result: the result object, then a MeasureReport
            // built from its values.
            measureResultObject?.let {
                Log.d(TAG, "onMeasurementResult: 返回测试结果")
                EventBus.getDefault().postSticky(it)
                EventBus.getDefault().postSticky(makeGZStudentData(it.measureResultValueData))
            }

            // A result without exam data stores -1 here, and the check below then treats its code
            // as 0 and posts no error.
            examErrorCode =
                measurementResult.measureResultsRefraction?.mainExam?.examData?.examErrorCode
                    ?: -1
            // If error
            if ((examData?.examErrorCode ?: 0) != 0) {
                // Can only run with examData non-null, because a null examData makes the check
                // above read 0.
                val errorData = ErrorDeserialization.errorDeserialization(examData?.examErrorCode!!)
                EventBus.getDefault().postSticky(
                    MeasureErrorObject(
                        errorData.errorCode,
                        ErrorLevel.Measure_Exception,
                        context!!.resources.getString(errorData.errorTitle),
                        context!!.resources.getString(errorData.errorMessage)
                    )
                )
                logger.info("返回的测量结果有瑕疵 errorCode: ${errorData.errorCode} ")
            }

            // Set just before onCompleted, so the completion notice is posted on every result that
            // reaches this point, even one with an exam error or no screening lists.
            measurementCompleted = true
            onCompleted()
        }
    }

    private fun onCompleted() {
        if (measurementCompleted) {
            // Carries measurementNumber, which is -1 if no result has yet supplied a non-negative
            // exam number.
            EventBus.getDefault()
                .postSticky(SDKMeasurementCompletedDTO(measurementNumber, true))
        }
    }

    /**
     * Builds a report row from the formatted values: missing text becomes an empty string, gaze
     * values pass through dealData, and the record id is -1.
     */
    private fun makeGZStudentData(data: MeasureResultValueData):MeasureReport{
        val srtLelleftEyeSph :String = data.leftSphere ?: ""
        val srtLelleftEyeCyl :String = data.leftAstigmatism ?: ""
        val srtLelleftEyeAxis :String = data.leftAxis ?: ""
        val srtLelleftEyeDimension :String = data.leftDimension ?: ""
        val srtLelleftEyeGazeX :String = dealData(data.leftGazeY?.first)
        val srtLelleftEyeGazeY :String = dealData(data.leftGazeX?.first)
        val srtLelleftEyeReliability :String = data.leftReliability ?: ""
        val srtLelleftEyeSphericalEquivalent :String = data.leftSphericalEquivalent ?: ""
        val srtLelleftEyeHighDiopters :Boolean = data.leftIsHighDiopters

        // Gaze text passes through dealData, so "+1.5" is stored as "1.5", and a missing value as
        // "N.A.".
        val srtRightGazeY :String = dealData(data.rightGazeY?.first)
        val srtRightGazeX :String = dealData(data.rightGazeX?.first)
        val srtRightEyeSph :String = data.rightSphere ?: ""
        val srtRightEyeCyl :String = data.rightAstigmatism ?: ""
        val srtRightEyeAxis :String = data.rightAxis ?: ""
        val srtRightEyeDimension :String = data.rightDimension ?: ""
        val srtRightEyeReliability :String = data.rightReliability ?: ""
        // Kept nullable, so a missing right spherical equivalent goes into the report as null
        // instead of an empty string.
        val srtRightEyeSphericalEquivalent :String? = data.rightSphericalEquivalent
        val srtRightEyeHighDiopters :Boolean = data.rightIsHighDiopters

        val srtPupilsDistance :String = data.pupilsDistance ?: ""
        // Creation time is Unix time in whole seconds, as text.
        val srtCreateTime :String = (System.currentTimeMillis()/1000).toString()

        return  MeasureReport(-1, srtLelleftEyeSph, srtLelleftEyeCyl, srtLelleftEyeAxis, srtLelleftEyeGazeX, srtLelleftEyeGazeY, srtLelleftEyeDimension, srtLelleftEyeReliability, srtLelleftEyeSphericalEquivalent, srtLelleftEyeHighDiopters, srtRightEyeSph, srtRightEyeCyl, srtRightEyeAxis, srtRightEyeDimension, srtRightGazeY, srtRightGazeX, srtRightEyeReliability, srtRightEyeSphericalEquivalent, srtRightEyeHighDiopters, srtPupilsDistance, srtCreateTime,"", "", "")
    }

    /**
     * Strips every "+" and every "°" from the text; for example, "+12.0°" becomes "12.0". Null
     * input returns "N.A.".
     */
    private fun dealData(str : String?) : String{
        str?.run {
            var dealStr = this
            if (dealStr.contains("+", true)){
                dealStr = dealStr.replace("+", "", true)
            }

            if (dealStr.contains("°")){
                return dealStr.replace("°", "", true)
            }else{
                return dealStr
            }
        }
        return "N.A."
    }

    companion object {
        const val TAG = "MeasureManager"
        /**
         * Pause between a status reply and the next status request.
         */
        const val STATUS_POLL_DELAY_MS = 500L
    }
}

/*
 * Bridges EventBus and the app. Outgoing calls such as scan, connect, start and disconnect pass
 * through to a MeasureProxyImpi that wraps one MeasureManager. Sticky events posted on the bus
 * come back through the subscriber methods, and each is forwarded to the single stored
 * MeasureCallback on the main thread. Set the callback before registerMeasure, and pair each
 * register with unRegisterMeasure.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO
import it.evviria.adaptica.baseadaptica.data.MeasureResultObject
import it.evviria.adaptica.baseadaptica.data.enum_data.BluetoothState
import it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport
import it.evviria.adaptica.data.dto.SDKMeasurementCompletedDTO

import org.apache.log4j.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//负责 EventBus 和 input 的交互
object MeasureCallbackImpi {
    private val logger = Logger.getLogger("MeasureCallbackImpl")

    const val TAG = "MeasureCallbackImpi"

    /**
     * Every subscriber dereferences this with !!, so while it is null any delivered event throws
     * NullPointerException, including sticky events replayed during register.
     */
    private var measureCallback: MeasureCallback? = null

    fun setMeasureCallback(measureCallback: MeasureCallback) {
        this.measureCallback = measureCallback
    }

    /**
     * Created once with the object and kept across register and unregister cycles; measureProxy
     * wraps this same instance, so every operation goes to one manager.
     */
    private var measure = MeasureManager()
    private var measureProxy: MeasureProxyImpi = MeasureProxyImpi(measure)


    /**
     * 注册测量服务
     */
    fun registerMeasure() {
        // All subscribers are sticky, so registering immediately delivers the latest
        // already-posted event of each subscribed type; the callback must therefore be set before
        // this call.
        EventBus.getDefault().register(this)
        // 增加对蓝牙的观察
        measureProxy.setObserveBluetoothState()
        logger.info("注册测试SDK服务")
    }

    /**
     * 释放测量服务
     */
    fun unRegisterMeasure() {
        EventBus.getDefault().unregister(this)
        // A measurement's sticky events are dropped with the registration, so the next register
        // does not replay an old report, error or completion as if just measured.
        EventBus.getDefault().removeStickyEvent(MeasureReport::class.java)
        EventBus.getDefault().removeStickyEvent(MeasureResultObject::class.java)
        EventBus.getDefault().removeStickyEvent(MeasureErrorObject::class.java)
        // BlueDeviceObject, BluetoothDeviceDTO and BluetoothState sticky events are not removed,
        // so the last device list, connection result and Bluetooth state are replayed on the next
        // register.
        EventBus.getDefault().removeStickyEvent(SDKMeasurementCompletedDTO::class.java)
        measureProxy.onUnregister()
        logger.info("释放测试SDK服务")
    }

    /****************************************************************************************/
    /**
     * 所有的事件接口
     */
    /****************************************************************************************/
    /**
     * 获取扫描到的设备列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getBlueDeviceList(blueDeviceObject: BlueDeviceObject) {
        // Like every subscriber here, it runs on the main thread (ThreadMode.MAIN) and hands the
        // event object unchanged to the callback.
        logger.info("返回蓝牙设备列表：$blueDeviceObject")
        measureCallback!!.getBlueDeviceList(blueDeviceObject)
    }

    /**
     * 获取测量异常信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun setMeasureError(measureErrorObject: MeasureErrorObject) {
        logger.error("**返回测试错误信息**：${measureErrorObject}")
        // 测量异常信息
        measureCallback!!.measureErrorCallback(measureErrorObject)
    }

    /**
     * 获取测量结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun setMeasureResult(measureResultObject: MeasureResultObject) {
        logger.info("返回测试结果： $measureResultObject")
        // Still forwarded even though MeasureCallback marks measureResultCallback deprecated, so
        // implementations receive it whenever a MeasureResultObject is posted.
        measureCallback!!.measureResultCallback(measureResultObject)
    }

    /**
     * 测量完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onCompleted(sdkMeasurementCompletedDTO: SDKMeasurementCompletedDTO) {
        logger.info("****测试完成的标志****")
        measureCallback!!.onCompleted(sdkMeasurementCompletedDTO)
    }

    /**
     * 蓝牙设备连接结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun isConnectiToDeviece(blueDeviceDTO: BluetoothDeviceDTO) {
        logger.info("蓝牙设备连接结果： $blueDeviceDTO")
        measureCallback!!.isConnected(blueDeviceDTO)
    }

    /**
     * 测量结果报告
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun setMeasureReport(measureReport: MeasureReport) {
        // The callback runs before logging, so if it throws, this report is not logged.
        measureCallback!!.measureReportCallback(measureReport)
        logger.info("返回测试结果： $measureReport")
    }

    /**
     * 监听蓝牙状态的变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun observeBluetoothState(bluetoothState: BluetoothState) {
        logger.info("监听蓝牙状态的变化->$bluetoothState")
        measureCallback!!.observeBluetoothState(bluetoothState)
    }


    /****************************************************************************************/
    /**
     * 所有的操作接口
     */
    /****************************************************************************************/
    /**
     * 扫描蓝牙设备
     */
    fun scanBlueDevice() {
        // Nothing is returned here; results can only reach the app through the event subscribers
        // above.
        measureProxy.scan()
        logger.info("【扫描蓝牙设备】")
    }

    /**
     * 连接到一个具体的蓝牙设备
     */
    fun connectToDevice(deviceMacAddress: String) {
        logger.info("【与 ${deviceMacAddress} 建立蓝牙连接】")
        // 连接到设备
        measureProxy.connect(deviceMacAddress)
    }

    /**
     * 连接成功，开始测量
     * ageRangeIndex    年龄范围索引
     * measureTypeIndex 测量类型索引
     */
    fun startMeas(ageRangeIndex: Int, measureTypeIndex: Int) {
        // Unlike the three-argument overload, this one does not log the start.
        measureProxy.startMeas(ageRangeIndex, measureTypeIndex)
    }

    /**
     * 连接成功，开始测量
     * ageRangeIndex 年龄范围索引
     * measureTypeIndex 测量类型索引
     * applicationType 应用类型
     */
    fun startMeas(ageRangeIndex: Int, measureTypeIndex: Int, applicationType: Int) {
        logger.info("【开始屈光测量（年龄索引:${ageRangeIndex} ,测量类型索引:${measureTypeIndex} , 应用类型:${applicationType}）】")
        measureProxy.startMeas(ageRangeIndex, measureTypeIndex, applicationType)
    }

    /**
     * 开始屈光测量（默认模式）
     */
    fun startMeas() {
        logger.info("【开始屈光测量（默认模式）】")
        // Fixed indices: age range index 2 and measure type index 0, passed to the proxy's
        // two-argument overload.
        measureProxy.startMeas(2, 0)
    }

    /**
     * 断开蓝牙连接
     */
    fun disConnectToDevice() {
        logger.info("【断开蓝牙连接】")
        measureProxy.disconnect()
    }

    fun stopScanOrConnect() {
        // 空操作
    }


}

/*
 * Implements MeasureProxyInterface by delegating to the injected MeasureManager, adding logging
 * around open and onUnregister. scan is the only method that changes the manager's state before
 * delegating: it empties the scanned-device list first.
 */
package it.evviria.adaptica.home.sdk

import org.apache.log4j.Logger

class MeasureProxyImpi constructor(private val manager: MeasureManager) : MeasureProxyInterface {
    private val logger = Logger.getLogger("MeasureProxyImpl")
    override fun open() {
        manager.open()
        // Logged only after manager.open() returns, so if open throws, nothing is logged.
        logger.info("打开蓝牙：")
    }

    override fun scan() {
        //先删除上一次的
        manager.blueDeviceObject.deviceListScanned.clear()
        manager.scan()
    }

    override fun connect(deviceMacAddress: String) {
        manager.connect(deviceMacAddress)
    }

    override fun disconnect() {
        manager.disconnect()
    }

    /**
     * 开始测试
     */
    override fun startMeas(ageRangeIndex: Int, measureTypeIndex: Int) {
        manager.startMeas(ageRangeIndex, measureTypeIndex)
    }

    override fun startMeas(ageRangeIndex: Int, measureTypeIndex: Int, applcationType: Int) {

    }


    override fun onUnregister() {
        manager.onUnregister()
        // Logged after the manager has released its resources.
        logger.info("【释放SDK的dispose资源】")
    }

    override fun setObserveBluetoothState() {
        manager.setObserveBluetoothState()
    }

    companion object {
        const val TAG = "MeasureProxyImpi"
    }

}

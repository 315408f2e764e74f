package it.evviria.adaptica.home.sdk

/**
 * Contract for the measurement proxy: open, scan, connect and disconnect a device, start
 * measurements, and release resources.
 */
interface MeasureProxyInterface {

    fun open()
    fun scan()
    fun connect(deviceMacAddress: String)
    fun disconnect()
    fun setObserveBluetoothState()
    fun startMeas(ageRangeIndex: Int, measureTypeIndex: Int)
    fun startMeas(ageRangeIndex: Int, measureTypeIndex: Int, applcationType: Int)
    fun onUnregister()
}

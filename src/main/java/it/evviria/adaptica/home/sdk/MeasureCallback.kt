/*
 * Declares what an app implements to receive measurement events: the scanned device list, errors,
 * connection results, reports, completion and Bluetooth state changes. MeasureCallbackImpi calls
 * each method on the main thread from its EventBus subscribers. measureResultCallback is marked
 * deprecated but is still invoked.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.BluetoothDeviceDTO
import it.evviria.adaptica.baseadaptica.data.MeasureResultObject
import it.evviria.adaptica.baseadaptica.data.enum_data.BluetoothState
import it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport
import it.evviria.adaptica.data.dto.SDKMeasurementCompletedDTO

interface MeasureCallback {
    fun getBlueDeviceList(blueDeviceObject: BlueDeviceObject)
    fun measureErrorCallback(measureErrorObject: MeasureErrorObject)
    fun isConnected(blueDeviceDTO: BluetoothDeviceDTO)
    fun measureReportCallback(measureReport: MeasureReport)
    fun onCompleted(sdkMeasurementCompletedDTO: SDKMeasurementCompletedDTO)
    fun observeBluetoothState(bluetoothState: BluetoothState)
    @Deprecated("暂不支持")
    fun measureResultCallback(measureResultobject: MeasureResultObject)
}

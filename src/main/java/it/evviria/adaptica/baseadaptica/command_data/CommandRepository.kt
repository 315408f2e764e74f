/*
 * Declares the device command API as asynchronous calls: each request method takes onResponse and
 * onError callbacks instead of returning a value. Queries whose CmdCode entry carries a data class
 * deliver that type, such as VersionData or WiFiListData. Most commands that change device state
 * deliver a String.
 */
package it.evviria.adaptica.baseadaptica.command_data

import it.evviria.adaptica.baseadaptica.data.DisclaimerData
import it.evviria.adaptica.baseadaptica.data.MeasureImage
import it.evviria.adaptica.baseadaptica.data.MeasureParametersData
import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.MeasureStatusData
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.data.VersionData
import it.evviria.adaptica.baseadaptica.data.WiFiListData
import it.evviria.adaptica.baseadaptica.data.WiFiStatusData

/**
 * Command repository
 *
 */
interface CommandRepository {
    fun getVersion(onResponse: (VersionData) -> Unit, onError: (Throwable) -> Unit)
    fun getStatus(onResponse: (StatusData) -> Unit, onError: (Throwable) -> Unit)
    fun setMeasPar(measureParametersData: MeasureParametersData, onResponse: (String) -> Unit, onError: (Throwable) -> Unit)
    fun startMeas(onResponse: (String) -> Unit, onError: (Throwable) -> Unit)
    fun getMeasStatus(onResponse: (MeasureStatusData) -> Unit, onError: (Throwable) -> Unit)
    /**
     * The image to fetch is chosen by a single Char rather than an index or enum.
     */
    fun getMeasImage(imageId: Char, onResponse: (MeasureImage) -> Unit, onError: (Throwable) -> Unit)
    /**
     * Besides the typed MeasureResultsData, this takes a third callback that receives a String.
     */
    fun getMeasResult(onResponse: (MeasureResultsData) -> Unit, onError: (Throwable) -> Unit, onResponseJson: (String) -> Unit)
    fun getCrMeasResult(onResponse: (MeasureResultsData) -> Unit, onError: (Throwable) -> Unit, onResponseJson: (String) -> Unit)
    fun setWiFiPower(status: Boolean, onResponse: (String) -> Unit, onError: (Throwable) -> Unit)
    fun getWiFiStatus(onResponse: (WiFiStatusData) -> Unit, onError: (Throwable) -> Unit)
    fun reqStartWiFiNList(onResponse: (String) -> Unit, onError: (Throwable) -> Unit)
    fun getWiFiNList(onResponse: (WiFiListData) -> Unit, onError: (Throwable) -> Unit)
    fun wifiConnect(networkName: String, networkPassword: String, onResponse: (String) -> Unit, onError: (Throwable) -> Unit)
    fun getDisclaimer(onResponse: (DisclaimerData) -> Unit, onError: (Throwable) -> Unit)
    /**
     * Both disclaimer fields are passed as Int, and the answer arrives as DisclaimerData rather
     * than a String.
     */
    fun setDisclaimer(disclaimerAccepted: Int, disclaimerVersion: Int, onResponse: (DisclaimerData) -> Unit, onError: (Throwable) -> Unit)
    fun setPower(action: String, onResponse: (String) -> Unit, onError: (Throwable) -> Unit)
    /**
     * There is no callback here, so a caller gets no confirmation that listening stopped.
     */
    fun stopListening()
    fun print()
}

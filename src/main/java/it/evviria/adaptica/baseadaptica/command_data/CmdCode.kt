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
 * Cmd code
 *
 * @property clazz
 */
enum class CmdCode(val clazz: Class<*>?) {
    /**
     * Invalid command
     *
     */
    INVALID_CMD(null),

    /**
     * Set Id
     *
     */
    SET_ID(null),

    /**
     * Get Version
     *
     */
    GET_VERSION(VersionData::class.java),

    /**
     * Get Status
     *
     */
    GET_STATUS(StatusData::class.java),

    /**
     * Get measurement parameters
     *
     */
    GET_MEAS_PAR(MeasureParametersData::class.java),

    /**
     * Set measurement parameters
     *
     */
    SET_MEAS_PAR(null),

    /**
     * Start measurement
     *
     */
    START_MEAS(null),

    /**
     * Get measurement status
     *
     */
    GET_MEAS_STATUS(MeasureStatusData::class.java),

    /**
     * Get measurement result
     *
     */
    GET_MEAS_RESULT(MeasureResultsData::class.java),

    /**
     * Get measurement image
     *
     */
    GET_MEAS_IMG(MeasureImage::class.java),

    /**
     * Set Wi-Fi power
     *
     */
    SET_WIFI_POWER(null),

    /**
     * Get Wi-Fi status
     *
     */
    GET_WIFI_STATUS(WiFiStatusData::class.java),

    /**
     * Request start Wi-Fi network list
     *
     */
    REQ_START_WIFI_N_LIST(null),

    /**
     * Get Wi-Fi network list
     *
     */
    GET_WIFI_N_LIST(WiFiListData::class.java),

    /**
     * Wi-Fi connect
     *
     */
    WIFI_CONNECT(null),

    /**
     * Get time
     *
     */
    GET_TIME(null),

    /**
     * Set time
     *
     */
    SET_TIME(null),

    /**
     * Get telemetry
     *
     */
    GET_TELEMETRY(null),

    /**
     * Set power
     *
     */
    SET_POWER(null),

    /**
     * Set Vnc
     *
     */
    SET_VNC(null),

    /**
     * Get Vnc status
     *
     */
    GET_VNC_STATUS(null),

    /**
     * GET disclaimer
     *
     */
    GET_DISCLAIMER(DisclaimerData::class.java),

    /**
     * Set disclaimer acc
     *
     */
    SET_DISCLAIMER_ACC(null),

    /**
     * Print
     *
     */
    PRINT(null)
}

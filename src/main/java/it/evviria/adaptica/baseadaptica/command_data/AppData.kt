package it.evviria.adaptica.baseadaptica.command_data

/**
 * AppData enumerator
 *
 * @property appDataValue
 */
enum class AppData(val appDataValue: Int) {
	/**
	 * Version
	 *
	 */
	VERSION(4096),

	/**
	 * Status
	 *
	 */
	STATUS(8192),

	/**
	 * Measure parameters
	 *
	 */
	MEASURE_PARAMETERS(12288),

	/**
	 * Measure status
	 *
	 */
	MEASURE_STATUS(16384),

	/**
	 * Measure images
	 *
	 */
	MEASURE_IMAGES(20480),

	/**
	 * Measure results
	 *
	 */
	MEASURE_RESULTS(24576),

	/**
	 * Wi-Fi list
	 *
	 */
	WIFI_LIST(28672),

	/**
	 * Wi-Fi status
	 *
	 */
	WIFI_STATUS(32768),

	/**
	 * Time
	 *
	 */
	TIME(36864),

	/**
	 * Telemetry
	 *
	 */
	TELEMETRY(69632),

	/**
	 * Vnc status
	 *
	 */
	VNC_STATUS(73728),

	/**
	 * Disclaimer
	 *
	 */
	DISCLAIMER(77824),
}

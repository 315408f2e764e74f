/*
 * Defines the detail codes that identify single fields inside each AppData group, such as a
 * version string, the battery status or one measurement image. Each code is built by OR-ing its
 * group's AppData.appDataValue with a small field index, so the group occupies the upper bits and
 * the field the low bits. Inside each group, indices count up from 1.
 */
package it.evviria.adaptica.baseadaptica.command_data

/**
 * detailDataValue is private and has no accessor in this file. The codes stay distinct and split
 * cleanly into group plus index only while every AppData value leaves its low five bits clear,
 * since indices here reach 0x17. For example, a group value of 0x100 would make VERSION_SW equal
 * 0x101.
 */
enum class DetailedData(private val detailDataValue: Int) {
    VERSION_SW(AppData.VERSION.appDataValue or 1),
    VERSION_HW(AppData.VERSION.appDataValue or 2),
    VERSION_PR(AppData.VERSION.appDataValue or 3),
    VERSION_BP(AppData.VERSION.appDataValue or 4),
    VERSION_SERIAL_N(AppData.VERSION.appDataValue or 5),

    STATUS_WIFI(AppData.STATUS.appDataValue or 1),
    STATUS_BATTERY(AppData.STATUS.appDataValue or 2),
    STATUS_KALEIDOSCOPE(AppData.STATUS.appDataValue or 3),
    STATUS_ACTIVITY(AppData.STATUS.appDataValue or 4),
    STATUS_ERROR(AppData.STATUS.appDataValue or 5),

    MEASURE_PARAMETERS_PKG(AppData.MEASURE_PARAMETERS.appDataValue or 1),
    MEASURE_PARAMETERS_AGE(AppData.MEASURE_PARAMETERS.appDataValue or 2),
    MEASURE_PARAMETERS_EYE(AppData.MEASURE_PARAMETERS.appDataValue or 3),
    MEASURE_PARAMETERS_ATTENTION(AppData.MEASURE_PARAMETERS.appDataValue or 4),

    MEASURE_STATUS_OK(AppData.MEASURE_STATUS.appDataValue or 1),
    MEASURE_STATUS_POS_L(AppData.MEASURE_STATUS.appDataValue or 2),
    MEASURE_STATUS_POS_R(AppData.MEASURE_STATUS.appDataValue or 3),
    MEASURE_STATUS_POS_PL(AppData.MEASURE_STATUS.appDataValue or 4),
    MEASURE_STATUS_POS_PR(AppData.MEASURE_STATUS.appDataValue or 5),
    MEASURE_STATUS_DIAM_L(AppData.MEASURE_STATUS.appDataValue or 6),
    MEASURE_STATUS_DIAM_R(AppData.MEASURE_STATUS.appDataValue or 7),
    MEASURE_STATUS_FOCUSING(AppData.MEASURE_STATUS.appDataValue or 8),
    MEASURE_STATUS_M_STATUS(AppData.MEASURE_STATUS.appDataValue or 9),

    MEASURE_IMAGES_LAST(AppData.MEASURE_IMAGES.appDataValue or 1),
    MEASURE_IMAGES_L1(AppData.MEASURE_IMAGES.appDataValue or 2),
    MEASURE_IMAGES_L2(AppData.MEASURE_IMAGES.appDataValue or 3),
    MEASURE_IMAGES_L3(AppData.MEASURE_IMAGES.appDataValue or 4),
    MEASURE_IMAGES_L4(AppData.MEASURE_IMAGES.appDataValue or 5),
    MEASURE_IMAGES_L5(AppData.MEASURE_IMAGES.appDataValue or 6),
    MEASURE_IMAGES_L6(AppData.MEASURE_IMAGES.appDataValue or 7),
    MEASURE_IMAGES_L7(AppData.MEASURE_IMAGES.appDataValue or 8),
    MEASURE_IMAGES_L8(AppData.MEASURE_IMAGES.appDataValue or 9),
    /**
     * Right-eye images jump to 0x10 instead of continuing after L8's index 9, which leaves 0x0A to
     * 0x0F unused. R1 to R8 therefore take 0x10 to 0x17, and bit 0x10 is set for every right image
     * and for none of the left ones.
     */
    MEASURE_IMAGES_R1(AppData.MEASURE_IMAGES.appDataValue or 0x10),
    MEASURE_IMAGES_R2(AppData.MEASURE_IMAGES.appDataValue or 0x11),
    MEASURE_IMAGES_R3(AppData.MEASURE_IMAGES.appDataValue or 0x12),
    MEASURE_IMAGES_R4(AppData.MEASURE_IMAGES.appDataValue or 0x13),
    MEASURE_IMAGES_R5(AppData.MEASURE_IMAGES.appDataValue or 0x14),
    MEASURE_IMAGES_R6(AppData.MEASURE_IMAGES.appDataValue or 0x15),
    MEASURE_IMAGES_R7(AppData.MEASURE_IMAGES.appDataValue or 0x16),
    MEASURE_IMAGES_R8(AppData.MEASURE_IMAGES.appDataValue or 0x17),

    WIFI_LIST_NET_LIST(AppData.WIFI_LIST.appDataValue or 1),
    WIFI_LIST_LAST_UPDATE(AppData.WIFI_LIST.appDataValue or 2),

    MEASURE_RESULTS_REFRACTION(AppData.MEASURE_RESULTS.appDataValue or 1),
    MEASURE_RESULTS_SCREENING(AppData.MEASURE_RESULTS.appDataValue or 2),
    MEASURE_RESULTS_SCREENING_TABLE(AppData.MEASURE_RESULTS.appDataValue or 3),
    MEASURE_RESULTS_REFRACTION_MODE(AppData.MEASURE_RESULTS.appDataValue or 4),
    MEASURE_RESULTS_CR_STATUS(AppData.MEASURE_RESULTS.appDataValue or 5),

    WIFI_STATUS_WIFI(AppData.WIFI_STATUS.appDataValue or 1),
    WIFI_STATUS_WIFI_STRENGTH(AppData.WIFI_STATUS.appDataValue or 2),
    WIFI_STATUS_NETWORK_NAME(AppData.WIFI_STATUS.appDataValue or 3),
    WIFI_STATUS_NETWORK_IP(AppData.WIFI_STATUS.appDataValue or 4),
    WIFI_STATUS_NETWORK_TYPE(AppData.WIFI_STATUS.appDataValue or 5),

    DISCLAIMER_TEXT(AppData.DISCLAIMER.appDataValue or 1),
    DISCLAIMER_CHECK(AppData.DISCLAIMER.appDataValue or 2),
    DISCLAIMER_ACCEPTED(AppData.DISCLAIMER.appDataValue or 3),
    DISCLAIMER_VERSION(AppData.DISCLAIMER.appDataValue or 4),
}

/*
 * Converts between raw device data and app values. The first byte of a command packet becomes a
 * CmdCode, screening results become a string of flag characters and back, and a birth year and
 * month become an age bucket. extractResultAsString writes the flags in a fixed order of six
 * conditions, and convertStringToResult reads each character back as a Boolean in that same order.
 */
package it.evviria.adaptica.baseadaptica

import it.evviria.adaptica.baseadaptica.command_data.CmdCode
import it.evviria.adaptica.baseadaptica.data.ScreeningTableThreshold
import it.evviria.adaptica.utils.ifLet

/**
 * Only bytes[0] is read, and an empty array throws IndexOutOfBoundsException. Byte is signed, so
 * values above 127 arrive negative and, like any code past 23, map to INVALID_CMD. For example, a
 * first byte of 6 gives START_MEAS.
 */
fun fromByteArrayToCmd(bytes: ByteArray): CmdCode {

    return when(bytes[0].toInt()) {
        0 -> {
            CmdCode.INVALID_CMD
        }
        1 -> {
            CmdCode.SET_ID
        }
        2 -> {
            CmdCode.GET_VERSION
        }
        3 -> {
            CmdCode.GET_STATUS
        }
        4 -> {
            CmdCode.GET_MEAS_PAR
        }
        5 -> {
            CmdCode.SET_MEAS_PAR
        }
        6 -> {
            CmdCode.START_MEAS
        }
        7 -> {
            CmdCode.GET_MEAS_STATUS
        }
        8 -> {
            CmdCode.GET_MEAS_RESULT
        }
        9 -> {
            CmdCode.GET_MEAS_IMG
        }
        10 -> {
            CmdCode.SET_WIFI_POWER
        }
        11 -> {
            CmdCode.GET_WIFI_STATUS
        }
        12 -> {
            CmdCode.REQ_START_WIFI_N_LIST
        }
        13 ->{
            CmdCode.GET_WIFI_N_LIST
        }
        14 -> {
            CmdCode.WIFI_CONNECT
        }
        15 -> {
            CmdCode.GET_TIME
        }
        16 -> {
            CmdCode.SET_TIME
        }
        17 -> {
            CmdCode.GET_TELEMETRY
        }
        18 -> {
            CmdCode.SET_POWER
        }
        19 -> {
            CmdCode.SET_VNC
        }
        20 -> {
            CmdCode.GET_VNC_STATUS
        }
        21 -> {
            CmdCode.GET_DISCLAIMER
        }
        22 -> {
            CmdCode.SET_DISCLAIMER_ACC
        }
        23 -> {
            CmdCode.PRINT
        }
        else -> { CmdCode.INVALID_CMD }
    }

}

/**
 * Yields the flag text that extractResultAsString appends for one condition.
 */
private fun Boolean?.convertResultToString(): String {

    // "1" when true; null (false) or missing value falls back to "0"
    return StringBuilder().append(this?.ifLet(
        {
            it
        },
        {
            "1"
        }
    ) ?: "0").toString()

}

/**
 * Gives one entry per character: '1' becomes true and any other character becomes false. An empty
 * string gives an empty list, and "101" gives [true, false, true].
 */
fun String.convertStringToResult(): List<Boolean> {

    val result = mutableListOf<Boolean>()

    for (i in 0 until this.length) {
        result.add(this[i] == '1')
    }

    return result

}

fun ScreeningTableThreshold.extractResultAsString(): String {

    // The order is hyperopia, myopia, astigmatism, anisometropia, anisocoria, gaze. A missing pair
    // or a null second value writes "0", so that condition still has a character in its place.
    return StringBuilder()
        .append(hyperopia?.second?.let {
            it.convertResultToString()
        } ?: "0")
        .append(myopia?.second?.let {
            it.convertResultToString()
        } ?: "0")
        .append(astigmatism?.second?.let {
            it.convertResultToString()
        } ?: "0")
        .append(anisometropia?.second?.let {
            it.convertResultToString()
        } ?: "0")
        .append(anisocoria?.second?.let {
            it.convertResultToString()
        } ?: "0")
        .append(gaze?.second?.let {
            it.convertResultToString()
        } ?: "0")
        .toString()

}

/**
 * currentDate holds the year, then Calendar's month, then a third value that is not read here.
 */
fun dateOfBirthCalc(year: Int, month: Int, currentDate: Triple<Int, Int, Int>): Int {

    val yearDifference = currentDate.first - year
    // currentDate holds Calendar's 0-based month and month is 1-based. A birth month still to come
    // this year gives a negative month difference, which takes the age below the year difference.
    val calcMonth = currentDate.second + 1 - month
    // The age in years: born in March 2022, in January 2026 it is 4 - 2 / 12 ≈ 3.83, bucket 1.
    val date = yearDifference + calcMonth / 12f

    // Each bound is inclusive: exactly 4.0 years gives 1, exactly 15.0 gives 2, and 15.08 gives 3.
    // A birth date in the future gives a negative age, which lands in bucket 0.
    return if (date <= 2.5) {
        0
    } else if (date <= 4) {
        1
    } else if(date <= 15) {
        2
    } else if(date <= 50) {
        3
    } else if(date <= 60) {
        4
    } else {
        5
    }

}

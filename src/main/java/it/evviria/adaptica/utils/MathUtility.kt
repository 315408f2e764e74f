/*
 * Formats Float values as fixed-precision strings and adds an explicit plus sign.
 */
package it.evviria.adaptica.utils

import kotlin.math.roundToInt

/**
 * Truncates toward zero: 2.9 gives "2" and -2.9 gives "-2".
 */
fun Float.toZeroDigit(): String {
    return this.toInt().toString()
}

/**
 * Rounds to one decimal through Double, so 1.25f gives 12.5, then 13, then "1.3".
 */
fun Float.toOneDigit():String {
    val valueRight = ((this*10.0).roundToInt() / 10.0).toString()
    return if (valueRight.length == 2) {
        "${valueRight}0"
    } else {
        valueRight
    }
}

/**
 * Rounds to two decimals and pads one trailing digit, so 1.5f gives "1.5" and then "1.50".
 */
fun Float.toTwoDigit():String {
    val valueRight = ((this*100.0).roundToInt() / 100.0).toString()
    return if (valueRight.substringAfter('.').length == 1) {
        "${valueRight}0"
    } else {
        valueRight
    }
}

/**
 * Only positive values gain "+": "2.5" gives "+2.5", "0" stays as is, and non-numeric text throws.
 */
fun String.explicitSign(): String {
    val num = this.toFloat()
    return if (num > 0)
        "+${this}"
    else
        this
}

fun Float.scaledBy(scalar: Float): Float {
    return this * scalar
}

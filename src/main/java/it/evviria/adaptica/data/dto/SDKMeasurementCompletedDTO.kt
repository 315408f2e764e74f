/*
 * Immutable value pairing a measurement number with the measureOk Boolean.
 */
package it.evviria.adaptica.data.dto

data class SDKMeasurementCompletedDTO(
    val measurementNumber: Long,
    val measureOk: Boolean
)

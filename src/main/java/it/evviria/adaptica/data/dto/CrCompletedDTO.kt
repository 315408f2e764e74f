/*
 * Holds a completed measurement's patient name and birth date, its number, its date as both text
 * and Long, and a main image string.
 */
package it.evviria.adaptica.data.dto

data class CrCompletedDTO(
    val patientName: String,
    val patientDateOfBirth: String,
    val measurementNumber: Long,
    val measureDate: String,
    val mainImage: String,
    val measureDateLong: Long
)

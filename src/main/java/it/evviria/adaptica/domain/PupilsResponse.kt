/*
 * Immutable response value: a String id, six Doubles and two Ints.
 */
package it.evviria.adaptica.domain

data class PupilsResponse(
    val id: String,
    val cl: Double,
    val kl: Double,
    val nl: Double,
    val cr: Double,
    val kr: Double,
    val nr: Double,
    val nLeft: Int,
    val nRight: Int
)

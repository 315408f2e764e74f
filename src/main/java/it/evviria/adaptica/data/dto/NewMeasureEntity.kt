/*
 * Groups four nullable Boolean flags, so each may also be absent.
 */
package it.evviria.adaptica.data.dto

data class NewMeasureEntity(
    val startNewVision: Boolean?,
    val startNewNormal: Boolean?,
    val startNewCR: Boolean?,
    val startNewDP: Boolean?
)

/*
 * Groups six nullable string readings with a non-null list of result strings in one immutable data
 * holder.
 */
package it.evviria.adaptica.baseadaptica.dto

data class CrMeasureResultDTO(
    val cornealReflexPbL: String?,
    val cornealReflexPbR: String?,
    val cornealReflexPlL: String?,
    val cornealReflexPlR: String?,
    val cornealReflexPrL: String?,
    val cornealReflexPrR: String?,
    val cornealReflexResults: ArrayList<String>
)

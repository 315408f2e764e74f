/*
 * Immutable value holding a completed measurement's number, date string, image and SVG text.
 */
package it.evviria.adaptica.data.dto

import it.evviria.adaptica.baseadaptica.data.MeasureImage

data class MeasurementCompletedDTO(
    val measurementNumber: Long,
    val measureDate: String,
    val measureImage: MeasureImage,
    val svgString: String
)

/*
 * Pairs a right and a left pupil image, and either one may be null.
 */
package it.evviria.adaptica.data.dto

import it.evviria.adaptica.baseadaptica.data.Image

data class ImageReceivedDTO(
    val rightPupil: Image?,
    val leftPupil: Image?
)

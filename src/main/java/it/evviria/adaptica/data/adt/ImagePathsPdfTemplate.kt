/*
 * Groups, as plain strings, the file paths of a logo, a main image, twelve corneal reflex images
 * (six plus six gaze) and three measure images.
 */
package it.evviria.adaptica.data.adt

/**
 * Being a data class, copy can replace one of the seventeen paths and keep the rest.
 */
data class ImagePathsPdfTemplate(
    val crLogoPath: String,
    val mainImagePath: String,
    val cornealReflexPbLPath: String,
    val cornealReflexPbRPath: String,
    val cornealReflexPlLPath: String,
    val cornealReflexPlRPath: String,
    val cornealReflexPrLPath: String,
    val cornealReflexPrRPath: String,
    val cornealReflexPbLGazePath: String,
    val cornealReflexPbRGazePath: String,
    val cornealReflexPlLGazePath: String,
    val cornealReflexPlRGazePath: String,
    val cornealReflexPrLGazePath: String,
    val cornealReflexPrRGazePath: String,
    val measureBothPath: String,
    val measureLeftPath: String,
    val measureRightPath: String
) {

}

/*
 * Pairs a title with the path string of an image.
 */
package it.evviria.adaptica.baseadaptica.data

data class Image(
    val title: String,
    val imagePath: String
)

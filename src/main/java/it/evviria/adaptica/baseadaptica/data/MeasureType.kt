/*
 * Three measure types: both eyes, the left eye or the right eye.
 */
package it.evviria.adaptica.baseadaptica.data

enum class MeasureType {
    BOTH, LEFT_EYE, RIGHT_EYE
}

/*
 * Immutable pair of age range and measure type, compared by value.
 */
package it.evviria.adaptica.data.dto

import it.evviria.adaptica.baseadaptica.data.AgeRange
import it.evviria.adaptica.baseadaptica.data.MeasureType

data class MeasurementParametersDTO(val ageRange: AgeRange, val measureType: MeasureType)

/*
 * Six age brackets, each carrying a text label of its bounds in years.
 */
package it.evviria.adaptica.baseadaptica.data

import java.io.Serializable

enum class AgeRange(val range: String): Serializable {
    AGE_0("0-2.5yrs"),
    AGE_1("2.5-4yrs"),
    AGE_2("4-15yrs"),
    AGE_3("15-50yrs"),
    AGE_4("50-60yrs"),
    AGE_5("60-99yrs")
}

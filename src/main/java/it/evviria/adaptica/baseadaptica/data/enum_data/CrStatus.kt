/*
 * Gives each CR status a fixed Int code, 0 through 3, in declaration order.
 */
package it.evviria.adaptica.baseadaptica.data.enum_data

enum class CrStatus(val status: Int) { NOT_TAKEN(0), TAKEN_NOT_CHOSEN(1), CHOSEN_ON(2), CHOSEN_ERROR(3) }

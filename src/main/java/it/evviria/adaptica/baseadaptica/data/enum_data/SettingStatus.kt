/*
 * Two-valued outcome for a setting, GOOD or BAD, with no data.
 */
package it.evviria.adaptica.baseadaptica.data.enum_data

enum class SettingStatus{ GOOD, BAD }

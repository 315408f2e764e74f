/*
 * Maps the two Wi-Fi strength grades, LOW and FAIR, to string resource ids.
 */
package it.evviria.adaptica.baseadaptica.data.enum_data

import it.evviria.adaptica.measurement.R

enum class WiFiStrength(val stringId: Int) { LOW(R.string.wi_fi_strength_low), FAIR(R.string.wi_fi_strength_fair), }

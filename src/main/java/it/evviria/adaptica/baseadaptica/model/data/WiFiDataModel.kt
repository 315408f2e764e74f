/*
 * Holds one parsed network entry: its name, strength and protection enums, and its channel number,
 * as built by WiFiListDataModel.
 */
package it.evviria.adaptica.baseadaptica.model.data

import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiProtection
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStrength

data class WiFiDataModel(
    val name: String,
    val strength: WiFiStrength /*ENUM*/,
    val protection: WiFiProtection /*ENUM*/,
    val channel: Int,
)

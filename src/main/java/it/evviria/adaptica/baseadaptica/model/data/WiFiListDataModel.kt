/*
 * Parses comma-separated network strings into WiFiDataModel entries once, at construction, and
 * stores them in wifiDataList. A null input list leaves that list empty. An entry that fails any
 * check is skipped silently, so no exception is thrown. toString prints the parsed entries.
 */
package it.evviria.adaptica.baseadaptica.model.data

import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiProtection
import it.evviria.adaptica.baseadaptica.data.enum_data.WiFiStrength

class WiFiListDataModel(
    wifiList: ArrayList<String>?
) {
    val wifiDataList: MutableList<WiFiDataModel> = mutableListOf()

    init {
        if (wifiList != null) {
            var name: String
            var strength: WiFiStrength
            var protection: WiFiProtection
            var channel: Int
            // Each entry is "name,strengthIndex,protectionIndex,channel"
            // The name may itself contain commas, so the numeric fields are read from the end
            for (item in wifiList) {
                val split = item.split(',')
                // An entry needs at least a name field and three numbers, so anything shorter is
                // dropped.
                if (split.size < 4) continue
                // For example, "Cafe,Bar,2,1,6" splits into five parts, and joining the first two
                // gives back "Cafe,Bar". An entry such as ",2,1,6" gives an empty name.
                name = split.subList(0, split.size - 3).joinToString(",")
                // The number is used as an ordinal into WiFiStrength.values(). A non-numeric or
                // out-of-range value skips the entry through continue.
                strength = split[split.size - 3].toIntOrNull()
                    ?.let { WiFiStrength.values().getOrNull(it) } ?: continue
                protection = split[split.size - 2].toIntOrNull()
                    ?.let { WiFiProtection.values().getOrNull(it) } ?: continue
                channel = split[split.size - 1].toIntOrNull() ?: continue
                wifiDataList.add(
                    WiFiDataModel(
                        name,
                        strength,
                        protection,
                        channel
                    )
                )
            }
        }
    }

    override fun toString(): String {
        return wifiDataList.toString()
    }
}

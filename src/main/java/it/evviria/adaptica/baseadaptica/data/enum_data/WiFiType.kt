/*
 * Pairs each Wi-Fi security type with a display string id; its five constants match
 * WiFiProtection's five values by name.
 */
package it.evviria.adaptica.baseadaptica.data.enum_data

import it.evviria.adaptica.measurement.R

enum class WiFiType(val stringId: Int) {
    WIFI_SECURE_OPEN(R.string.wi_fi_secure_open),
    WIFI_SECURE_WEP(R.string.wi_fi_secure_wep),
    WIFI_SECURE_WPA(R.string.wi_fi_secure_wpa),
    WIFI_SECURE_WPA2(R.string.wi_fi_secure_wpa2),
    WIFI_SECURE_UNSUPPORTED(R.string.wi_fi_secure_unsupported),
}

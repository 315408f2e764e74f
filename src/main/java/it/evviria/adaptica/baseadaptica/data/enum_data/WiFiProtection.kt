/*
 * Lists Wi-Fi protection kinds plus UNSUPPORTED, without the string ids WiFiType carries.
 */
package it.evviria.adaptica.baseadaptica.data.enum_data

enum class WiFiProtection {
    OPEN, WEP, WPA, WPA2, UNSUPPORTED,
}

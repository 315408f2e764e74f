/*
 * Token endpoint reply that Gson parses, with fields named as the JSON keys.
 */
package it.evviria.adaptica.baseadaptica.cloud

data class TokenResponse(val access_token: String, val expires_in: Int, val token_type: String)

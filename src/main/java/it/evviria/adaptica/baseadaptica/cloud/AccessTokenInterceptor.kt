/*
 * Adds the stored bearer token, when there is one, to each request. On a 401 or 403 it fetches a
 * client-credentials token for the configured Scope, stores it in AdapticaPreferences and retries
 * once with it.
 */
package it.evviria.adaptica.baseadaptica.cloud

import it.evviria.adaptica.baseadaptica.AdapticaPreferences

import kotlinx.coroutines.runBlocking

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AccessTokenInterceptor (
    private val authEndpoint: AuthEndpoint,
    private val scope:Scope
) : Interceptor {

    enum class Scope(val value: String) {
        MACHINE_LEARNING("2windata/ml"),
        TELEMETRY("2windata/telemetry")
    }

    /**
     * Intercepting the requests
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // Request customization: add request headers
        val token = AdapticaPreferences.readToken()
        val scope = scope.value
        val originalRequest = chain.request()
        val requestWithAccessToken = newRequestWithAccessToken(originalRequest, token)

        val response = chain.proceed(requestWithAccessToken)
        if (response.code() ==  401 || response.code() ==  403) {
            // The refused response must be closed before the same chain can proceed again.
            response.close()
            // runBlocking makes the suspend call block the interceptor's thread until the token
            // arrives, and any exception it throws propagates out of intercept and fails the call.
            val authResponse = runBlocking {
                authEndpoint.getToken(
                    "client_credentials",
                    scope,
                    Credentials.basic("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"))
            }
            AdapticaPreferences.writeToken(authResponse.access_token)
        } else {
            return response
        }

        val updatedToken = AdapticaPreferences.readToken()
        val updatedRequest = newRequestWithAccessToken(requestWithAccessToken, updatedToken)
        // The retry's response is returned whatever its code, so a second 401 or 403 does not
        // start another refresh.
        return chain.proceed(updatedRequest)
    }

    /**
     * An empty token leaves the request unchanged, and header() replaces any earlier Authorization
     * value, so the retry carries only the new token.
     */
    private fun newRequestWithAccessToken(request: Request, accessToken: String): Request {
        if (accessToken.isNotEmpty()) {
            return request.newBuilder()
                .header("Authorization", "Bearer $accessToken")
                .build()
        }
        return request
    }
}

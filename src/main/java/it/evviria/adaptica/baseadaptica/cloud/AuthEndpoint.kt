/*
 * Retrofit call that POSTs form-typed to token, with grant type and scope as query parameters and
 * credentials in the Authorization header.
 */
package it.evviria.adaptica.baseadaptica.cloud

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthEndpoint {

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("token")
    suspend fun getToken(
        @Query("grant_type") grantType: String,
        @Query("scope") scope: String,
        @Header("Authorization") authorization: String
    ): TokenResponse

}

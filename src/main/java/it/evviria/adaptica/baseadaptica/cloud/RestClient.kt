/*
 * Builds Retrofit service proxies for a base URL, with Gson conversion and RxJava2 call adapters
 * set once in init. Each prepareRequest call copies that Retrofit with a newly built OkHttpClient
 * chosen by the auth flag. The auth client logs only request and response lines. The other client
 * also logs bodies and adds an AccessTokenInterceptor whose AuthEndpoint comes from the
 * application's restClientAuth, so restClientAuth must exist before that path runs.
 */
package it.evviria.adaptica.baseadaptica.cloud

import android.content.Context

import it.evviria.adaptica.baseadaptica.BaseAdapticaApplication

import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RestClient private constructor(
    private val context: Context,
    baseUrl: String,
    private val auth: Boolean,
    var scope: AccessTokenInterceptor.Scope
) {
    private var retrofit: Retrofit
    /**
     * Both clients use a 10 MiB response cache (10 * 1024 * 1024 = 10,485,760 bytes) in the app
     * cache directory and 10-second connect, read and write timeouts.
     */
    private fun createOkHttpClient(context: Context): OkHttpClient {
        return if (auth) {
            OkHttpClient()
                .newBuilder()
                .cache(Cache(context.cacheDir, 10 * 1024 * 1024))
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .addInterceptor(HttpLoggingInterceptor().apply {
                    // Token requests carry client credentials and tokens; log no headers or bodies
                    level = HttpLoggingInterceptor.Level.BASIC
                })
                .build()
        } else {
            OkHttpClient()
                .newBuilder()
                .cache(Cache(context.cacheDir, 10 * 1024 * 1024))
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .addInterceptor(HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BODY
                })
                .addInterceptor(
                    AccessTokenInterceptor(
                        BaseAdapticaApplication.instance.restClientAuth.retrofit
                            .create(AuthEndpoint::class.java),
                        scope
                    )
                )
                .build()
        }
    }

    fun <T> prepareRequest(request: Class<T>): T {
        // A new OkHttpClient, and with it a new interceptor chain, is built on every call, and
        // newBuilder keeps the base URL and factories from init.
        val retrofit: Retrofit = retrofit.newBuilder().client(createOkHttpClient(context)).build()
        return retrofit.create(request)
    }

    companion object {
        private var clientService: RestClient? = null
        fun getInstance(
            context: Context,
            BASE_URL: String,
            auth: Boolean,
            scope: AccessTokenInterceptor.Scope = AccessTokenInterceptor.Scope.MACHINE_LEARNING
        ): RestClient {
            // Returns a new RestClient whenever clientService is null.
            return clientService ?: RestClient(context, BASE_URL, auth, scope)
        }
    }

    init {
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}

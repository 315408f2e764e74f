package it.evviria.adaptica.baseadaptica

import android.app.Application
import android.content.IntentFilter
import android.net.ConnectivityManager

import it.evviria.adaptica.baseadaptica.cloud.NetworkChangeReceiver
import it.evviria.adaptica.baseadaptica.cloud.RestClient

/**
 * The base [Application] subclass of the application.
 */
abstract class BaseAdapticaApplication : Application() {

    /**
     * instance is assigned in onCreate, so reading it before the Application is created throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        /**
         * The instance of this [Application] subclass.
         */
        lateinit var instance: BaseAdapticaApplication
            private set

        // Constants
        private const val APP_BASE_URL = "https://api.example/"
        private const val AUTH_BASE_URL = "https://auth.example/oauth2/"
    }

    /**
     * Retrieves the [RestClient] responsible to make request to the AWS API.
     *
     * @return  the [RestClient] used to make request to AWS API.
     */
    lateinit var restClientApp: RestClient
        private set

    /**
     * Retrieves the [RestClient] responsible to make request to AWS for login purpose.
     *
     * @return  the [RestClient] used to make login request to AWS.
     */
    lateinit var restClientAuth: RestClient
        private set

    /**
     * The measuring device, for blocking calls from background tasks.
     */
    val baseBadge = BaseBadge()

    /**
     * Whether the pupil images are requested after the measurement results.
     */
    var shouldRequestMeasImg = true

    override fun onCreate() {
        super.onCreate()
        // Assigned before the preferences are set up, so instance is already usable for everything
        // that runs after this point.
        instance = this
        AdapticaPreferences.setSharedPreferences(this)
        // The setting adaptica.cloud.url (a system property) points both clients at another host.
        val cloudUrl = System.getProperty("adaptica.cloud.url")
        restClientApp = RestClient.getInstance(this, cloudUrl ?: APP_BASE_URL, false)
        restClientAuth = RestClient.getInstance(this, cloudUrl?.plus("oauth2/") ?: AUTH_BASE_URL, true)
    }

    /**
     * Every call registers a new receiver. Callbacks from earlier calls keep firing alongside the
     * new ones.
     */
    fun listenNetworkStatus(turnedOn: () -> Unit, turnedOff: () -> Unit) {
        // The two lambdas are wrapped in a NetworkChangeReceiver callback and run on
        // CONNECTIVITY_ACTION broadcasts.
        registerReceiver(
            NetworkChangeReceiver(object : NetworkChangeReceiver.NetworkCallback {
                override fun turnedOn() {
                    turnedOn.invoke()
                }
                override fun turnedOff() {
                    turnedOff.invoke()
                }
            }
            ), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }
}

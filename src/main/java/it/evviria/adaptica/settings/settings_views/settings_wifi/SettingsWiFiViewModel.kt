/*
 * Fetches the device's Wi-Fi status through the inherited commandRepository and exposes it as a
 * LiveData of Result, wrapping either the returned status data or the error.
 */
package it.evviria.adaptica.settings.settings_views.settings_wifi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import it.evviria.adaptica.baseadaptica.BaseViewModel
import it.evviria.adaptica.baseadaptica.data.WiFiStatusData
import it.evviria.adaptica.settings.SettingsActivityCallback

import kotlin.Result

class SettingsWiFiViewModel : BaseViewModel() {

    private val wifiStatusMutableLiveData = MutableLiveData<Result<WiFiStatusData>>()
    private lateinit var settingsActivityCallback: SettingsActivityCallback

    fun setCallback(settingsActivityCallback: SettingsActivityCallback) {
        this.settingsActivityCallback = settingsActivityCallback
    }

    /**
     * Each call starts a new repository request but returns the same LiveData instance, so
     * observers from earlier calls also get the new result; postValue lets the callbacks run off
     * the main thread.
     */
    fun getWiFiStatus(): LiveData<Result<WiFiStatusData>> {
        commandRepository.getWiFiStatus(
            onResponse = { wifiStatusData ->
                wifiStatusMutableLiveData.postValue(Result.success(wifiStatusData))
            },
            onError = { error ->
                wifiStatusMutableLiveData.postValue(Result.failure(error))
            }
        )
        return wifiStatusMutableLiveData
    }
}

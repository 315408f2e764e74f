/*
 * Runs the Wi-Fi list settings screen by sending repository commands and publishing each outcome
 * as a Result on its own LiveData: status, network list, power toggle and connect. Fetching the
 * list takes two steps: a start request, then a delayed read of the list. The handle for that
 * pending read is kept so deleteWiFiRequest can cancel it. A power change is followed by a delayed
 * status read, so the power LiveData carries the status seen after the toggle, not the toggle's
 * own reply. Observers use the public read-only views, while this class writes the mutable ones.
 */
package it.evviria.adaptica.settings.settings_views.settings_wifi_list

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.Disposable

import it.evviria.adaptica.baseadaptica.BaseViewModel
import it.evviria.adaptica.baseadaptica.data.WiFiListData
import it.evviria.adaptica.baseadaptica.data.WiFiStatusData
import it.evviria.adaptica.settings.SettingsActivityCallback
import it.evviria.adaptica.utils.executeAfter
import it.evviria.adaptica.utils.safeDispose

import java.util.concurrent.TimeUnit

import kotlin.Result

class SettingsWiFiListViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "SWiFiListViewModel"
    }

    private val wifiStatusMutableLiveData = MutableLiveData<Result<WiFiStatusData>>()
    val wifiStatusLiveData: LiveData<Result<WiFiStatusData>> = wifiStatusMutableLiveData

    internal val wifiListMutableLiveData = MutableLiveData<Result<WiFiListData>>()
    val wifiListLiveData: LiveData<Result<WiFiListData>> = wifiListMutableLiveData

    internal val wifiPowerMutableLiveData = MutableLiveData<Result<WiFiStatusData>>()
    val wifiPowerLiveData: LiveData<Result<WiFiStatusData>> = wifiPowerMutableLiveData

    private val wifiConnectMutableLiveData = MutableLiveData<Result<Unit>>()
    val wifiConnectLiveData: LiveData<Result<Unit>> = wifiConnectMutableLiveData

    /**
     * Holds the scheduled list read from getWiFiNList. It is null until the first start request
     * succeeds and is replaced on each later success.
     */
    private var getWiFiListDisposable: Disposable? = null

    private lateinit var settingsActivityCallback: SettingsActivityCallback

    fun setCallback(settingsActivityCallback: SettingsActivityCallback) {
        this.settingsActivityCallback = settingsActivityCallback
    }

    fun getWiFiStatus() {
        commandRepository.getWiFiStatus(
            onResponse = { wifiStatusData ->
                wifiStatusMutableLiveData.postValue(Result.success(wifiStatusData))
            },
            onError = { error ->
                wifiStatusMutableLiveData.postValue(Result.failure(error))
            }
        )
    }

    /**
     * Errors from both steps land on wifiListMutableLiveData, so observers can't tell whether the
     * start request or the list read failed.
     */
    fun getWiFiNList() {
        commandRepository.reqStartWiFiNList(
            onResponse = { resp ->
                Log.d(TAG, "Req start wifi n list -> $resp")
                getWiFiListDisposable = executeAfter(4L, TimeUnit.SECONDS) {
                    commandRepository.getWiFiNList(
                        onResponse = { wifiListData ->
                            wifiListMutableLiveData.postValue(Result.success(wifiListData))
                        },
                        onError = { error ->
                            wifiListMutableLiveData.postValue(Result.failure(error))
                        }
                    )
                }
            },
            onError = { error ->
                wifiListMutableLiveData.postValue(Result.failure(error))
            }
        )
    }

    /*
     * Activation/deactivation of the wi-fi power
     */
    fun setWiFiPower(status: Boolean) {
        commandRepository.setWiFiPower(
            status = status,
            onResponse = {
                executeAfter(3, TimeUnit.SECONDS) {
                    // Posts to the power LiveData, not the status one, so observers of
                    // wifiStatusLiveData see no change from a toggle.
                    commandRepository.getWiFiStatus(
                        onResponse = { wifiStatusData ->
                            wifiPowerMutableLiveData.postValue(Result.success(wifiStatusData))
                        },
                        onError = { error ->
                            wifiPowerMutableLiveData.postValue(Result.failure(error))
                        }
                    )
                }
            },
            onError = { error ->
                wifiPowerMutableLiveData.postValue(Result.failure(error))
            }
        )
    }

    /**
     * The connect reply is only logged; observers get Result.success(Unit) for any successful
     * response, whatever it contains.
     */
    fun wifiConnect(networkName: String, networkPassword: String) {
        commandRepository.wifiConnect(
            networkName = networkName,
            networkPassword = networkPassword,
            onResponse = { resp ->
                Log.d(TAG, "CONNECT TO WIFI -> $resp")
                wifiConnectMutableLiveData.postValue(Result.success(Unit))
            },
            onError = { error ->
                wifiConnectMutableLiveData.postValue(Result.failure(error))
            })
    }

    /**
     * Cancels only a pending list read and does not touch a start request already sent;
     * safeDispose is called on the nullable handle, so this can run before any list request.
     */
    fun deleteWiFiRequest() {
        getWiFiListDisposable.safeDispose()
    }
}

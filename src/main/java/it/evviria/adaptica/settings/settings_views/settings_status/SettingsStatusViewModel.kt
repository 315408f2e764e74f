/*
 * Fetches device status, version and power commands through commandRepository and publishes each
 * outcome as a Result in LiveData. setCallbacks must run before getStatusAndVersion or getStatus,
 * because their success paths call the lateinit activity callback. getStatusAndVersion chains the
 * two requests, while getStatus and getVersion each issue one. Every successful version response
 * also stores the serial number in device2WinName.
 */
package it.evviria.adaptica.settings.settings_views.settings_status

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import it.evviria.adaptica.baseadaptica.BaseViewModel
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.data.VersionData
import it.evviria.adaptica.settings.SettingsActivityCallback
import it.evviria.adaptica.settings.settings_views.SettingsFragmentCallback
import it.evviria.adaptica.settings.widget.SettingsRowPowerView

class SettingsStatusViewModel : BaseViewModel() {

    /**
     * Set only through setCallbacks; reading either one before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settingsActivityCallback: SettingsActivityCallback
    private lateinit var settingsFragmentCallback: SettingsFragmentCallback

    /**
     * Each pair keeps the mutable source private and exposes a read-only view. postValue lets
     * repository callbacks publish from any thread.
     */
    private val statusMutableLiveData = MutableLiveData<Result<StatusData>>()
    val statusLiveData: LiveData<Result<StatusData>> = statusMutableLiveData

    private val versionMutableLiveData = MutableLiveData<Result<VersionData>>()
    val versionLiveData: LiveData<Result<VersionData>> = versionMutableLiveData

    private val powerMutableLiveData = MutableLiveData<Result<String>>()
    private val powerLiveData: LiveData<Result<String>> = powerMutableLiveData

    /**
     * Reading this before the first successful version response throws, since it is only assigned
     * in the version success handlers.
     */
    lateinit var device2WinName: String
        private set

    fun setCallbacks(
        settingsActivityCallback: SettingsActivityCallback, settingsFragmentCallback: SettingsFragmentCallback
    ) {
        this.settingsActivityCallback = settingsActivityCallback
        this.settingsFragmentCallback = settingsFragmentCallback
    }

    fun getStatusAndVersion() {
        commandRepository.getStatus({ statusData ->
            statusMutableLiveData.postValue(Result.success(statusData))

            // Callback to activity
            settingsActivityCallback.onSystemStatusChanged(
                statusData.statusWifi,
                statusData.statusBattery,
                statusData.statusInstalledPackages
            )

            // Trova AI Status
            for (id in statusData.statusInstalledPackages) {
                // A matching id only ever sets the flag to true; nothing here resets it to false
                // when id 17 is absent. The safe call skips the assignment if the activity returns
                // no view model.
                if (id == 17) {
                    settingsActivityCallback.onGetSettingsViewModel()?.isAIAvailable = true
                }
            }

            // This request is nested inside the status success handler, so a failed status request
            // sends no version request and leaves versionLiveData unchanged.
            commandRepository.getVersion({ versionData ->
                device2WinName = versionData.versionSerialN
                versionMutableLiveData.postValue(Result.success(versionData))
            }, { exception ->
                versionMutableLiveData.postValue(Result.failure(exception))
            })
        }, { exception ->
            statusMutableLiveData.postValue(Result.failure(exception))
        })
    }

    fun getStatus(): LiveData<Result<StatusData>> {
        commandRepository.getStatus({ statusData ->
            statusMutableLiveData.postValue(Result.success(statusData))

            // Callback to activity
            settingsActivityCallback.onSystemStatusChanged(
                statusData.statusWifi,
                statusData.statusBattery,
                statusData.statusInstalledPackages
            )
        }, { exception ->
            statusMutableLiveData.postValue(Result.failure(exception))
        })
        // Returns the shared LiveData at once, before the result arrives. Repeated calls return
        // the same instance.
        return statusLiveData
    }

    fun getVersion(): LiveData<Result<VersionData>> {
        commandRepository.getVersion({ versionData ->
            device2WinName = versionData.versionSerialN
            versionMutableLiveData.postValue(Result.success(versionData))
        }, { exception ->
            versionMutableLiveData.postValue(Result.failure(exception))
        })
        return versionLiveData
    }

    /**
     * Sends settingsPower.value and publishes either the response string or the error.
     */
    fun setPower(settingsPower: SettingsRowPowerView.SettingsPower): LiveData<Result<String>> {
        commandRepository.setPower(settingsPower.value, { response ->
            powerMutableLiveData.postValue(Result.success(response))
        }, { exception ->
            powerMutableLiveData.postValue(Result.failure(exception))
        })
        // powerLiveData is private, so this returned object is the only way callers can observe
        // the outcome.
        return powerLiveData
    }
}

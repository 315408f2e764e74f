/*
 * Backs the PDF customization and shared-folder settings screen. Its four text properties read and
 * write AdapticaPreferences directly on each access. updateStatus fetches device status, forwards
 * it to the activity callback and may flag shared-folder support. validateSharedFolderUrl tests
 * the connection in the background and publishes a Result through LiveData. setCallbacks must run
 * before updateStatus gets a response.
 */
package it.evviria.adaptica.settings.settings_views.settings_customization

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.Disposable

import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.baseadaptica.BaseViewModel
import it.evviria.adaptica.baseadaptica.data.StatusData
import it.evviria.adaptica.baseadaptica.shared_folder.SharedFolderManager
import it.evviria.adaptica.settings.SettingsActivityCallback
import it.evviria.adaptica.settings.settings_views.SettingsFragmentCallback
import it.evviria.adaptica.utils.executeInBackgroundWithDisposable
import it.evviria.adaptica.utils.safeDispose

class SettingsCustomizationViewModel : BaseViewModel() {

    /**
     * Holds only the most recent validation task; it is replaced on each validation and disposed
     * in onCleared.
     */
    private var sharedFolderValidationDisposable: Disposable? = null

    /**
     * Both callbacks are lateinit, so a status response arriving before setCallbacks throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settingsActivityCallback: SettingsActivityCallback
    private lateinit var settingsFragmentCallback: SettingsFragmentCallback

    val sharedConnectionValidationLiveData: LiveData<Result<Boolean>> get() = sharedConnectionValidationMutableLiveData
    /**
     * Written with postValue because the validation callbacks may run off the main thread.
     */
    internal val sharedConnectionValidationMutableLiveData = MutableLiveData<Result<Boolean>>()

    /**
     * Only ever set to true here; a later status without package 16 does not reset it.
     */
    var isSharedFolderAvailable = false
        private set

    override fun onCleared() {
        super.onCleared()
        sharedFolderValidationDisposable.safeDispose()
    }

    fun setCallbacks(
        settingsActivityCallback: SettingsActivityCallback,
        settingsFragmentCallback: SettingsFragmentCallback
    ) {
        this.settingsActivityCallback = settingsActivityCallback
        this.settingsFragmentCallback = settingsFragmentCallback
    }

    /**
     * The onError handler is empty, so a failed request leaves the callback and the flag
     * untouched.
     */
    fun updateStatus() {
        commandRepository.getStatus(
            onResponse = { statusData: StatusData ->
                settingsActivityCallback.onSystemStatusChanged(
                    statusData.statusWifi,
                    statusData.statusBattery,
                    statusData.statusInstalledPackages
                )
                // installed package 16 marks shared folder support
                statusData.statusInstalledPackages.forEach {
                    // For example, installed packages [3, 16] set the flag, while [3, 7] leave it
                    // as it was.
                    if (it.toInt() == 16) isSharedFolderAvailable = true
                }
            },
            onError = {

            }
        )
    }

    var firstLineValue: String
        get() = AdapticaPreferences.readFirstLineCustomPdf()
        set(value) {
            AdapticaPreferences.writeFirstLineCustomPdf(value)
        }

    var secondLineValue: String
        get() = AdapticaPreferences.readSecondLineCustomPdf()
        set(value) {
            AdapticaPreferences.writeSecondLineCustomPdf(value)
        }

    var thirdLineValue: String
        get() = AdapticaPreferences.readThirdLineCustomPdf()
        set(value) {
            AdapticaPreferences.writeThirdLineCustomPdf(value)
        }

    var sharedFolderUrl: String
        get() = AdapticaPreferences.readSharedFolderUrl()
        set(value) {
            AdapticaPreferences.writeSharedFolderUrl(value)
        }

    fun validateSharedFolderUrl(value: String) {
        var serverIp = ""
        var shareName = ""
        var userName = ""
        var password = ""
        // value is "serverIp$shareName$userName$password"
        val splitValue = value.split('$')
        if (splitValue.isNotEmpty()) {
            serverIp = splitValue[0]
        }
        if (splitValue.size > 1) {
            shareName = splitValue[1]
        }
        if (splitValue.size > 2) {
            userName = splitValue[2]
        }
        if (splitValue.size > 3) {
            password = splitValue[3]
        }
        // Disposes the previous validation before starting a new one, so at most one is tracked.
        sharedFolderValidationDisposable.safeDispose()
        sharedFolderValidationDisposable = executeInBackgroundWithDisposable {
            SharedFolderManager.validateConnection(
                serverName = serverIp,
                shareName = shareName,
                userName = userName,
                password = password,
                onCompletion = {
                    sharedConnectionValidationMutableLiveData.postValue(Result.success(it))
                },
                onError = {
                    sharedConnectionValidationMutableLiveData.postValue(Result.failure(it))
                }
            )
        }
    }
}

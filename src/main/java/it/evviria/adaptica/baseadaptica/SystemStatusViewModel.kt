/*
 * Keeps device status for screens. Bluetooth state and internet availability arrive through
 * repository and application callbacks, go into private mutable LiveData, and are exposed
 * read-only; feature flags are plain properties. Callers start updates with observeBluetoothState
 * and listenConnectionStatus, and onCleared stops the Bluetooth listener.
 */
package it.evviria.adaptica.baseadaptica

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import it.evviria.adaptica.baseadaptica.data.enum_data.BluetoothState

abstract class SystemStatusViewModel : BaseViewModel(){

    private val bluetoothStateMutableLiveData = MutableLiveData<BluetoothState>()
    val bluetoothStateLiveData: LiveData<BluetoothState>
        get() = bluetoothStateMutableLiveData

    private val _isInternetAvailableLiveData = MutableLiveData<Boolean>()
    val isInternetAvailableLiveData : LiveData<Boolean>
        get() = _isInternetAvailableLiveData

    var isDPAvaiable = true
        protected set
    var isCRAvailable = false
        protected set
    var isSharedFolderAvailable = false
        protected set
    /**
     * JvmField stops Kotlin from generating accessors for this property, so the explicit
     * isAIAvailable() and setAIAvailable below do not clash with JVM getter and setter signatures.
     */
    @JvmField
    var isAIAvailable = false

    fun isAIAvailable() = isAIAvailable

    fun setAIAvailable(available: Boolean) {
        isAIAvailable = available
    }

    fun observeBluetoothState() {
        getBluetoothRepository().getBluetoothStatus {state ->
            bluetoothStateMutableLiveData.postValue(state)
        }
    }

    override fun onCleared() {
        super.onCleared()
        getBluetoothRepository().stopListeningBluetoothStatus()
    }

    fun listenConnectionStatus() {
        BaseAdapticaApplication.instance.listenNetworkStatus(
            {
                _isInternetAvailableLiveData.postValue(true)
            }, {
                _isInternetAvailableLiveData.postValue(false)
            })
    }
}

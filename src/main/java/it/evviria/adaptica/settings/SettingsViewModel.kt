/*
 * Adds a power command to the system-status model: setPower sends the level's value through the
 * inherited command repository and posts the outcome as a Result.
 */
package it.evviria.adaptica.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import it.evviria.adaptica.baseadaptica.SystemStatusViewModel
import it.evviria.adaptica.settings.widget.SettingsRowPowerView

class SettingsViewModel : SystemStatusViewModel() {

    private val setPowerResponseMutableLiveData = MutableLiveData<Result<Boolean>>()
    val setPowerResponseLiveData: LiveData<Result<Boolean>> = setPowerResponseMutableLiveData

    fun setPower(settingsPower: SettingsRowPowerView.SettingsPower) {
        commandRepository.setPower(settingsPower.value, {
            // Success means the reply was exactly "1", and any other reply posts success(false).
            // postValue allows these callbacks to arrive on any thread.
            setPowerResponseMutableLiveData.postValue(Result.success("1" == it))
        }, {
            setPowerResponseMutableLiveData.postValue(Result.failure(it))
        })
    }
}

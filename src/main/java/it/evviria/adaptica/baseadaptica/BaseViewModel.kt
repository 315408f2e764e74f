package it.evviria.adaptica.baseadaptica

import androidx.lifecycle.ViewModel

import it.evviria.adaptica.baseadaptica.command_data.BluetoothRepository
import it.evviria.adaptica.baseadaptica.command_data.CommandRepository
import it.evviria.adaptica.baseadaptica.command_data.CommandService

/**
 * The abstract class to model a [ViewModel] that will interact with the [CommandService].
 *
 * It is responsible of managing the interactions with the [CommandService].
 */
abstract class BaseViewModel : ViewModel() {

    /**
     * The [CommandRepository] used to handle
     * communications.
     */
    @JvmField
    val commandRepository: CommandRepository = CommandService

    /**
     * The [BluetoothRepository] used to handle
     * the bluetooth connection.
     */
    @JvmField
    protected val bluetoothRepository: BluetoothRepository = commandRepository as BluetoothRepository

    fun getCommandRepository() = commandRepository

    protected fun getBluetoothRepository() = bluetoothRepository

    /**
     * Method to allow to stop listening the service.
     */
    fun stopListening() {
        // This acts on the CommandService object shared by every view model, the same one
        // bluetoothRepository is cast from. Stopping here affects every holder.
        commandRepository.stopListening()
    }
}

package it.evviria.adaptica.baseadaptica

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import it.evviria.adaptica.baseadaptica.command_data.CommandRepository
import it.evviria.adaptica.baseadaptica.command_data.CommandService

/**
 * The abstract class to model a [AndroidViewModel]
 * that will interact with [CommandService].
 *
 * @param application    A reference to the [Application] object.
 */
abstract class BaseApplicationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The [CommandRepository] used to handle
     * communications.
     */
    val commandRepository: CommandRepository = CommandService

    /**
     * Method to allow to stop listening the service.
     */
    fun stopListening() {
        // commandRepository is the single CommandService object shared by every view model, so
        // this stops listening for all of them.
        commandRepository.stopListening()
    }
}

package it.evviria.adaptica.baseadaptica

/**
 * Enumeration of all the types of [CommandData].
 */
enum class CommandDataStatus {
    /**
     * The error [CommandData].
     */
    COMMAND_DATA_ERROR,

    /**
     * The answer [CommandData].
     */
    COMMAND_DATA_ANSWER,

    /**
     * The request [CommandData].
     */
    COMMAND_DATA_REQUEST
}

@file:JvmName("CommandDataStatusKt")

package it.evviria.adaptica.baseadaptica

import android.os.Message

/**
 * Get the appropriate [CommandDataStatus] related to a [Message].
 *
 * @return  the [CommandDataStatus] value associated to the [what] of the [Message].
 */
fun Message.getCommandDataStatus(): CommandDataStatus {
    // The check only runs when JVM assertions are enabled. what is 1-based, so what - 1 is
    // used as the ordinal index.
    assert(
        what in 1..CommandDataStatus.values().size
    )
    return CommandDataStatus.values()[what - 1]
}

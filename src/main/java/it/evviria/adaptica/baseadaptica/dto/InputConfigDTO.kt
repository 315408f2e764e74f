/*
 * Carries patient identity, location, contact and an autostart flag; only dateOfBirth may be null,
 * and Serializable allows Java serialization.
 */
package it.evviria.adaptica.baseadaptica.dto

import java.io.Serializable
import java.util.Calendar

data class InputConfigDTO(
    val lastName: String,
    val firstName: String,
    val dateOfBirth: Calendar?,
    val patientId: String,
    val location: String,
    val contact: String,
    val autostart: Boolean
) : Serializable {
}

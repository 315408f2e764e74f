/*
 * Bundles six optional screening thresholds, each a nullable pair of a text value and a nullable
 * flag, all defaulting to null and Serializable.
 */
package it.evviria.adaptica.baseadaptica.data

import java.io.Serializable

data class ScreeningTableThreshold(
        val hyperopia: Pair<String, Boolean?>? = null,
        val myopia: Pair<String, Boolean?>? = null,
        val astigmatism: Pair<String, Boolean?>? = null,
        val anisometropia: Pair<String, Boolean?>? = null,
        val anisocoria: Pair<String, Boolean?>? = null,
        val gaze: Pair<String, Boolean?>? = null
) : Serializable

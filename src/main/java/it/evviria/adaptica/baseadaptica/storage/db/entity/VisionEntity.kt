/*
 * Holds one vision test record keyed by a screening object id; every other field may be null.
 */
package it.evviria.adaptica.baseadaptica.storage.db.entity

import java.io.Serializable

data class VisionEntity(
    var screeningInspectedObjectId: String,
    var leftVision: String?,
    var rightVision: String?,
    var wearingGlassesType: Int?,
    var leftCorrectedVision: String?,
    var rightCorrectedVision: String?,
    var testTime: String?
) : Serializable

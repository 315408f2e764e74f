/*
 * Hands each vision-report write and delete, keyed by patient id, to executeInBackground so the
 * DAO work runs off the calling thread. These methods return whatever executeInBackground returns,
 * not a DAO result.
 */
package it.evviria.adaptica.baseadaptica.model.repository

import it.evviria.adaptica.baseadaptica.storage.db.dao.VisionDao
import it.evviria.adaptica.baseadaptica.storage.db.entity.VisionEntity
import it.evviria.adaptica.utils.executeInBackground

class VisionRepository(
    private val visionDao: VisionDao
) {

    // The query runs in the background and its result is discarded; callers always get null.
    fun getVisionReportById(patientId: String): List<VisionEntity>? {
        executeInBackground { visionDao.getAllVisionReportById(patientId) }
        return null
    }

    fun deleteVisionReportById(patientId: String) = executeInBackground { visionDao.deleteVisionReportById(patientId) }

    fun insertVision(visionEntity: VisionEntity) = executeInBackground { visionDao.insert(visionEntity) }

    fun updateVisionReport(visionEntity: VisionEntity) = executeInBackground { visionDao.update(visionEntity) }
}

/*
 * Runs measure-report inserts and deletes on a background thread through executeInBackground. Each
 * delete clears the database row first and then the files that StorageUtil keeps under the same
 * id.
 */
package it.evviria.adaptica.baseadaptica.model.repository

import it.evviria.adaptica.baseadaptica.storage.db.dao.MeasureReportDao
import it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.utils.executeInBackground

class MeasureReportRepository(
    private val measureReportDao: MeasureReportDao
) {
    fun insert(
        measure: MeasureReport
    ) = executeInBackground { measureReportDao.insert(measure) }

    fun deleteMeasure(
        measure: MeasureReport
    ) = executeInBackground {
        measureReportDao.deleteMeasure(measure)
        StorageUtil.deleteAllById(measure.examId)
    }

    /**
     * This overload is for callers that hold only the id, and it uses the same value for both the
     * row and the files.
     */
    fun deleteMeasure(
        measureId: Long
    ) = executeInBackground {
        measureReportDao.deleteMeasureById(measureId)
        StorageUtil.deleteAllById(measureId)
    }
}

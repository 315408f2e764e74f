/*
 * Exposes paged measure queries, and runs measure inserts and deletes on a background thread
 * through executeInBackground. Each delete removes the row and then the files that StorageUtil
 * keeps under measureId, in that order, inside one background block.
 */
package it.evviria.adaptica.baseadaptica.model.repository

import it.evviria.adaptica.baseadaptica.storage.db.dao.MeasureDao
import it.evviria.adaptica.baseadaptica.storage.db.entity.Measure
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.utils.executeInBackground

class MeasureRepository(
    private val measureDao: MeasureDao
) {
    /**
     * This is built once when the repository is constructed, so every reader shares the same paged
     * source.
     */
    val allMeasurePaged = measureDao.getAllMeasurePaged()

    fun  getAllContainsId(measureId: Long) = measureDao.getAllMeasurePagedContainsId(measureId)

    fun insert(
        measure: Measure
    ) = executeInBackground { measureDao.insert(measure) }

    fun deleteMeasure(
        measure: Measure
    ) = executeInBackground {
        measureDao.deleteMeasure(measure)
        StorageUtil.deleteAllById(measure.measureId)
    }

    fun deleteMeasure(
        measureId: Long
    ) = executeInBackground {
        measureDao.deleteMeasureById(measureId)
        StorageUtil.deleteAllById(measureId)
    }
}

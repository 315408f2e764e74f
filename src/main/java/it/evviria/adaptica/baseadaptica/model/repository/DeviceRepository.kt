/*
 * Passes paired-device reads and writes straight through to DevicesAssociatedDao, one DAO call per
 * method. Unlike the measure and vision repositories, nothing here goes through
 * executeInBackground, so every call runs on the caller's thread.
 */
package it.evviria.adaptica.baseadaptica.model.repository

import it.evviria.adaptica.baseadaptica.storage.db.dao.DevicesAssociatedDao
import it.evviria.adaptica.baseadaptica.storage.db.entity.DevicesAssociated

class DeviceRepository(
    private val devicesAssociatedDao: DevicesAssociatedDao
) {

    /**
     * The DAO's return types pass through unchanged, with no filtering or mapping added here.
     */
    fun getAllPairedDevices() = devicesAssociatedDao.getAll()

    fun getLastDevicePaired() = devicesAssociatedDao.getLastDevice()

    fun insertNewPairedDevice(devicesAssociated: DevicesAssociated){
        devicesAssociatedDao.insert(devicesAssociated)
    }

    fun removeDevicesFromPairedDevicesList(devicesAssociated: DevicesAssociated) {
        devicesAssociatedDao.deleteDevice(devicesAssociated)
    }

    fun updatePairedDevice(devicesAssociated: DevicesAssociated){
        devicesAssociatedDao.updateDevice(devicesAssociated)
    }
}

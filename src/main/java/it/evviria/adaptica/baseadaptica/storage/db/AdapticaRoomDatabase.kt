/*
 * Builds the app's single Room database over four entity tables and hands out their DAOs. Callers
 * go through getDatabase, which builds the instance once under a lock and keeps it in a volatile
 * field, so later calls get the same object. An older database file is upgraded by running the
 * migrations in version order, so a version-1 file passes through 2 and 3 before reaching 4.
 */
package it.evviria.adaptica.baseadaptica.storage.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import it.evviria.adaptica.baseadaptica.storage.db.dao.DevicesAssociatedDao
import it.evviria.adaptica.baseadaptica.storage.db.dao.MeasureDao
import it.evviria.adaptica.baseadaptica.storage.db.dao.MeasureReportDao
import it.evviria.adaptica.baseadaptica.storage.db.dao.VisionDao
import it.evviria.adaptica.baseadaptica.storage.db.entity.DevicesAssociated
import it.evviria.adaptica.baseadaptica.storage.db.entity.Measure
import it.evviria.adaptica.baseadaptica.storage.db.entity.MeasureReport
import it.evviria.adaptica.baseadaptica.storage.db.entity.VisionEntity
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil

/**
 * Version 4 must equal the end version of the last migration; with exportSchema false, no schema
 * JSON is written at build time.
 */
@Database(
    entities = [Measure::class,
        MeasureReport::class,
        VisionEntity::class,
        DevicesAssociated::class],
    version = 4,
    exportSchema = false
)
abstract class AdapticaRoomDatabase : RoomDatabase() {


    abstract fun measureDao(): MeasureDao

    abstract fun measureReportDao(): MeasureReportDao

    abstract fun visionDao(): VisionDao

    abstract fun devicesDao(): DevicesAssociatedDao

    companion object {

        /**
         * Volatile, so a thread that reads it outside the lock sees an instance another thread has
         * fully published.
         */
        @Volatile
        private var instance: AdapticaRoomDatabase? = null


        /**
         * Creates the devices table with the same columns as DevicesAssociated; deviceId is a
         * plain primary key without autoincrement.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE `devices_table` (`deviceId` INTEGER NOT NULL, `name` TEXT NOT NULL, `mac_address` TEXT NOT NULL, `time_stamp` INTEGER NOT NULL, PRIMARY KEY(`deviceId`))")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // NOT NULL with a default gives existing rows the value -1, which is also
                // Measure's default for examDateLong.
                database.execSQL("ALTER TABLE `measure_table` ADD COLUMN `exam_date_long` INTEGER DEFAULT -1 NOT NULL")
            }
        }

        //no schema change, only old files are moved to a new location
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            // This runs when Room first opens a version-3 file, which happens on first access and
            // not inside build().
            override fun migrate(database: SupportSQLiteDatabase) {
                StorageUtil.migrateOldFiles()
            }
        }



        fun getDatabase(context: Context): AdapticaRoomDatabase {
            return instance ?: synchronized(this) {
                // Checks again inside the lock, so a thread that waited while another built the
                // database returns that instance instead of building a second one.
                instance?.let { return it }
                val database = Room.databaseBuilder(
                    context,
                    AdapticaRoomDatabase::class.java, "adaptica_db.db"
                )
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .allowMainThreadQueries()
                    .build()
                instance = database
                return instance!!
            }
        }

    }
}

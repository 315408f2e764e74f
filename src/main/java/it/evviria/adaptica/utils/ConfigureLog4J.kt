/*
 * Configures log4j to write to Logcat and to a file under the Adaptica log path, then applies the
 * settings. Each call resets any earlier configuration and builds the file name from the day of
 * the call.
 */
package it.evviria.adaptica.utils

import de.mindpipe.android.logging.log4j.LogConfigurator
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import java.text.SimpleDateFormat
import java.util.Date
import org.apache.log4j.Level

object ConfigureLog4J {
    private const val DIR_PRIVATE_LOG = "MyModuleLog"

    fun configure() {
        val logConfigurator = LogConfigurator()

        val currentTime = Date()
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val date = formatter.format(currentTime)
        // One file per calendar day of the call, e.g. "sdklog" plus the yyyy-MM-dd date plus
        // ".txt".
        val logName = "sdklog$date.txt"


        logConfigurator.fileName = "${StorageUtil.getAdapticaLogPath()}/$logName"
        logConfigurator.rootLevel = Level.DEBUG
        // Everything logs from DEBUG up, except org.apache loggers, which start at INFO.
        logConfigurator.setLevel("org.apache", Level.INFO)
        logConfigurator.filePattern = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p %C{1} [%L]- %m%n"
        logConfigurator.logCatPattern = "%C{1} [%L] %m"

        // 5 * 1024 * 1024 = 5,242,880 bytes per file before rolling over.
        logConfigurator.maxFileSize = (5 * 1024 * 1024).toLong() //max dimension of the single file
        logConfigurator.maxBackupSize = 5 //number of the bkFile, when the log file is full it's copied and the first of the following is cleaned

        logConfigurator.isImmediateFlush = true
        logConfigurator.isUseLogCatAppender = true
        logConfigurator.isUseFileAppender = true
        logConfigurator.isResetConfiguration = true
        logConfigurator.isInternalDebugging = false

        logConfigurator.configure()
    }
}

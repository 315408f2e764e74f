/*
 * Moves patient exam data between the app and an SMB share using the smbjwrapper library.
 * validateConnection tests a server, share and credentials by creating and deleting a temporary
 * file. readConfiguration reads emr_input.csv, parses its seven comma-separated fields into an
 * InputConfigDTO, passes it to the callback, then deletes the file. generateOutputCsv builds one
 * results row from measure results and that config, and writeOutputCsv or writeMeasureToFileSystem
 * write it, the latter with an SVG report beside it. Each operation reads the connection details
 * from one stored '$'-joined string, opens its own connection closed by use, and runs its
 * callbacks on the caller's thread.
 */
package it.evviria.adaptica.baseadaptica.shared_folder

import android.content.Context
import android.util.Log

import ch.swaechter.smbjwrapper.SmbConnection
import ch.swaechter.smbjwrapper.SmbDirectory
import ch.swaechter.smbjwrapper.SmbFile

import com.hierynomus.smbj.auth.AuthenticationContext

import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.data.measure_result_datas.MainExamData
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO
import it.evviria.adaptica.baseadaptica.error_data.ErrorDeserialization

import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object SharedFolderManager {

    private const val DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    /**
     * Used both to parse the birth date from the input file and to format it in the output row, so
     * the date keeps the same text form.
     */
    private const val DATE_FORMAT = "yyyy-MM-dd"
    private const val INPUT_CONFIG_FILE = "emr_input.csv"
    private const val OUTPUT_RESULTS_FILE = "emr_output.csv"
    private val TAG = SharedFolderManager::class.java.simpleName

    private const val USERNAME = "<username>"
    private const val PASSWORD = "<password>"

    fun validateConnection(
        serverName: String,
        shareName: String,
        userName: String,
        password: String,
        onCompletion: (Boolean) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val tempFileName = "validation_in_progress.txt"
        // Only the first separator splits the share name, and '/' is searched before '\'. For
        // "docs\in\emr" pathOffset is 4, the share is "docs" and the path is "in/emr". The when's
        // branch values are discarded; only the also side effects matter.
        var pathOffset = -1
        when {
            shareName.indexOf('/').also { pathOffset = it } != -1 -> pathOffset
            shareName.indexOf('\\').also { pathOffset = it } != -1 -> pathOffset
        }
        // An empty path means the share root.
        val path =
            if (pathOffset != -1) shareName.substring(pathOffset + 1, shareName.length).replace(
                '\\', '/') else ""
        try {
            val shareNameEffective =
                if (pathOffset != -1) shareName.substring(0, pathOffset) else shareName
            SmbConnection(
                serverName,
                shareNameEffective,
                AuthenticationContext(userName, password.toCharArray(), "")
            ).use { connection ->
                val sharedDirectory = SmbDirectory(connection, path)
                // Creating and then deleting a file checks write and delete rights, not just the
                // login.
                sharedDirectory.createFileInCurrentDirectory(tempFileName)
                // Remove the temporary file
                val fileRelativePath = if (path != "") {
                    "$path/$tempFileName"
                } else {
                    tempFileName
                }
                // onCompletion runs only after both steps succeed. An exception thrown by
                // onCompletion itself is also caught and passed to onError.
                SmbFile(connection, fileRelativePath).deleteFile()
                // Success handler
                onCompletion.invoke(true)
            }
        } catch (throwable: Exception) {
            onError.invoke(throwable)
        }
    }

    private fun getPreferences(): List<String> {
        // Stored as server$share$user$password. A '$' in the password stays in it; one inside an
        // earlier field shifts every later field.
        return AdapticaPreferences.readSharedFolderUrl().split('$', limit = 4)
    }

    fun readConfiguration(
        onCompletion: (InputConfigDTO) -> Unit, onError: (Throwable) -> Unit
    ) {
        // ottengo le preferenze
        val prefs = getPreferences()
        // prefs is indexed inside try, so a stored string with fewer than four '$'-separated
        // fields reaches onError as an IndexOutOfBoundsException.
        try {
            SmbConnection(
                prefs[0],
                prefs[1],
                AuthenticationContext(
                    prefs[2],
                    prefs[3].toCharArray(),
                    ""
                )
            ).use { connection ->
                val sharedFile = SmbFile(connection, INPUT_CONFIG_FILE)
                // The whole file is read into memory and decoded with the device's default
                // charset.
                val csvInput =
                    sharedFile.inputStream.use { it.readBytes() }.toString(Charset.defaultCharset())
                // The file is deleted only after onCompletion returns. A parse error or a throwing
                // callback leaves it on the share and goes to onError instead.
                val configuration = parseInputConfig(csvInput)
                // Success handler
                onCompletion.invoke(configuration)
                // elimina il file dopo aver avuto successo
                sharedFile.deleteFile()
            }
        } catch (throwable: Exception) {
            onError.invoke(throwable)
        }
    }

    fun writeOutput(
        output: String, onCompletion: (Boolean) -> Unit, onError: (Throwable) -> Unit
    ) {
        val prefs = getPreferences()
        try {
            SmbConnection(
                prefs[0],
                prefs[1],
                AuthenticationContext(
                    prefs[2],
                    prefs[3].toCharArray(),
                    ""
                )
            ).use { connection ->
                val outputStream =
                    SmbFile(connection, OUTPUT_RESULTS_FILE).outputStream
                // The whole row is encoded with the default charset and written in one call.
                outputStream.write(output.toByteArray(Charset.defaultCharset()))
                outputStream.close()

                // Success handler
                onCompletion.invoke(true)
            }
        } catch (throwable: Exception) {
            onError.invoke(throwable)
        }
    }

    /**
     * Writes the results row built by generateOutputCsv as emr_output.csv, for the patient of the
     * input config that was read. Failures are only logged.
     */
    fun writeOutputCsv(csv: String, inputConfig: InputConfigDTO) {
        // writeOutput's Boolean is ignored; both outcomes are only logged with the patient id.
        writeOutput(csv, {
            Log.d(TAG, "$OUTPUT_RESULTS_FILE written for patient ${inputConfig.patientId}")
        }, {
            Log.e(TAG, "$OUTPUT_RESULTS_FILE not written for patient ${inputConfig.patientId}", it)
        })
    }

    /**
     * Writes the results row as emr_output.csv and the report SVG beside it, named after the
     * project and the patient id.
     */
    fun writeMeasureToFileSystem(
        context: Context,
        inputConfig: InputConfigDTO,
        csvResult: String,
        svgString: String,
        projectName: String,
        patientId: String
    ) {
        // The CSV goes over its own connection first. Its failure is only logged, so the SVG write
        // runs either way.
        writeOutputCsv(csvResult, inputConfig)
        val prefs = getPreferences()
        try {
            SmbConnection(
                prefs[0],
                prefs[1],
                AuthenticationContext(prefs[2], prefs[3].toCharArray(), "")
            ).use { connection ->
                SmbFile(connection, "${projectName}_$patientId.svg").outputStream.use {
                    // The SVG is written at the share root; for projectName "Exam" and patientId
                    // "42" the file is "Exam_42.svg".
                    it.write(svgString.toByteArray(Charset.defaultCharset()))
                }
            }
        } catch (throwable: Exception) {
            // context is used only for the package name in this log line.
            Log.e(TAG, "SVG not written in ${context.packageName}'s shared folder", throwable)
        }
    }

    private fun parseInputConfig(csvInput: String): InputConfigDTO {
        // A plain split with no quoting, expecting lastName, firstName, birth date, patientId,
        // location, contact and autostart in that order. A comma inside any field changes the
        // count.
        val paramsList = csvInput.split(',')
        // Only the last field is trimmed, so a trailing line break after "1" still sets autostart
        // to true. The other fields keep any spaces.
        if (paramsList.size != 7) {
            throw Exception("Not enough separators were found")
        }
        // parse throws ParseException on text it cannot read, which reaches readConfiguration's
        // onError. SimpleDateFormat is lenient by default, so out-of-range parts roll over. The
        // date becomes a Calendar in the default time zone.
        val birthday =
            paramsList[2].let { SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(it) }
                ?.let { birthdayDate -> Calendar.getInstance().apply { time = birthdayDate } }
        return InputConfigDTO(
            lastName = paramsList[0],
            firstName = paramsList[1],
            dateOfBirth = birthday,
            patientId = paramsList[3],
            location = paramsList[4],
            contact = paramsList[5],
            autostart = paramsList[6].trim() == "1"
        )
    }

    /**
     * Builds 24 columns: timestamp, six config fields, four values per eye, four gaze values,
     * pupil distance, exam number, software version, error message and error code.
     */
    fun generateOutputCsv(results: MeasureResultsData, lastReadConfig: InputConfigDTO): String {
        val refraction: MainExamData? =
            results.measureResultsRefraction?.mainExam
        val examData = refraction?.examData
        val rightRefraction = refraction?.rightRefraction
        // Each axis column prints "0.0" when that eye's astigmatism is exactly 0.0f. The right
        // side tests == and the left !=, which choose the same value. With no refraction,
        // astigmatism is null rather than 0.0f, so the axis prints "null".
        val leftRefraction = refraction?.leftRefraction
        // Missing values become the text "null", through toString on nullable values or through
        // joinToString for null elements.
        val outputList = arrayListOf(
            // current date and time
            SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(Date()),
            // first parameters fields
            lastReadConfig.lastName,
            lastReadConfig.firstName,
            lastReadConfig.dateOfBirth?.time?.let {
                SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(
                    it
                )
            },
            lastReadConfig.patientId,
            lastReadConfig.location,
            lastReadConfig.contact,
            // right refraction
            rightRefraction?.sphere.toString(),
            rightRefraction?.astigmatism.toString(),
            // astigmatism zero flag
            if (rightRefraction?.astigmatism == 0.0f) "0.0" else rightRefraction?.axis.toString(),
            rightRefraction?.dimension.toString(),
            // left refraction
            leftRefraction?.sphere.toString(),
            leftRefraction?.astigmatism.toString(),
            // astigmatism zero flag
            if (leftRefraction?.astigmatism != 0.0f) leftRefraction?.axis.toString() else "0.0",
            leftRefraction?.dimension.toString(),
            // right eye direction
            rightRefraction?.gazeX.toString(),
            rightRefraction?.gazeY.toString(),
            // left eye direction
            leftRefraction?.gazeX.toString(),
            leftRefraction?.gazeY.toString(),
            // interpupillary distance
            refraction?.twoPupils?.pupilsDistance.toString(),
            // measure session count
            examData?.examNumber.toString(),
            refraction?._2WinExamination?.softwareVersion,
            // error
            examData?.let { ErrorDeserialization.errorDeserialization(it.examErrorCode).errorMessage },
            (examData?.examErrorCode ?: null).toString()
        )
        // Values are not quoted, and the row has no header and no trailing line break.
        return outputList.joinToString(",")
    }

}

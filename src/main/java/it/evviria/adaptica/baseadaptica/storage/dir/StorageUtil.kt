/*
 * Manages the app's files on shared storage: a public Documents folder for per-measure files and
 * exam PDFs, the cache folder for temporary images, and a log folder at the storage root. PDFs
 * take two paths by API level. From Android Q onward they go through MediaStore under a relative
 * path; earlier they are written as plain files in the public folder. getPdfUriById follows the
 * same split to find them again. Per-measure files sit in a subfolder named by the measure id,
 * which the delete methods empty in order before removing the folder itself.
 */
package it.evviria.adaptica.baseadaptica.storage.dir

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.FileProvider

import com.caverock.androidsvg.SVG

import it.evviria.adaptica.baseadaptica.BaseAdapticaApplication
import it.evviria.adaptica.utils.extractPdfFromSVG
import it.evviria.adaptica.utils.savePdf
import it.evviria.adaptica.utils.toFile

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Covers the deprecated external storage calls, such as getExternalStorageDirectory and blockSize,
 * used below.
 */
@Suppress("DEPRECATION")
object StorageUtil {

    /**
     * Used both as the folder under Documents and as the MediaStore RELATIVE_PATH segment, so both
     * storage paths reach the same place.
     */
    private const val DIR_PUBLIC = "Adaptica"
    private const val DIR_PRIVATE = "AdapticaPrivate"
    private const val DIR_PRIVATE_LOG = "AdapticaLog"

    /**
     * Fixed file names inside each measure's id subfolder; the delete methods remove them by these
     * names.
     */
    private const val KEY_IMAGE = "image_last.jpg"
    const val KEY_MEASURE = "measure.adaptica"

    /**
     * Folder directly under the external storage root; creating it here means copyRecursively
     * never fails on a missing source.
     */
    private fun getOldPublicDir() = File(Environment.getExternalStorageDirectory(), DIR_PUBLIC).apply {
        if (exists().not()) mkdirs()
    }

    /**
     * Copies without overwriting and leaves the source in place; on the first name clash
     * copyRecursively throws, which is caught and logged, so files after that clash stay uncopied.
     */
    fun migrateOldFiles() {
        try {
            getOldPublicDir().copyRecursively(getMainPublicDir(), overwrite = false)
        } catch (e: Exception) {
            Log.e("StorageUtil", "migrateOldFiles failed", e)
        }
    }

    /**
     * Each call rebuilds the File and creates the folder if missing, so callers always get the
     * path of an existing directory.
     */
    fun getMainPublicDirPath(): String {
        return getMainPublicDir().absolutePath
    }

    private fun getMainPublicDir() =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), DIR_PUBLIC).apply {
            if (exists().not()) mkdirs()
        }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount returns false.
     */
    private fun isExternalStorageWritable(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * createNewFile keeps an existing file of that name, so its path is still returned and the
     * caller's stream overwrites it.
     */
    private fun createEmptyFile(parent: String, name: String): String {
        val file = File(parent, name)
        file.createNewFile()
        return file.absolutePath
    }

    /**
     * An existing file of that name is overwritten by writeBytes.
     */
    private fun createImage(directory: String, imageName: String, byteArray: ByteArray): String {
        val file = File(directory + File.separator + imageName)
        file.createNewFile()
        file.writeBytes(byteArray)
        return file.absolutePath
    }

    fun createTempImage(context: Context, imageName: String, byteArray: ByteArray): String =
        createImage(context.cacheDir.absolutePath, imageName, byteArray)

    /**
     * Reads the whole stream into memory; the stream is not closed here.
     */
    fun createTempImage(context: Context, imageName: String, inputStream: InputStream): String =
        createTempImage(context, imageName, inputStream.readBytes())

    /**
     * Names the file ExamNumber_<id>_<date>.pdf and returns true only after writeTo has run; the
     * document is closed after any write attempt, so it can't be written again.
     */
    fun createPdfById(pdfId: Long, measureDate: String, pdfDocument: PdfDocument): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "ExamNumber_${pdfId}_$measureDate.pdf")
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/$DIR_PUBLIC/")
            val resolver = BaseAdapticaApplication.instance.contentResolver
            // MediaStore places the file from RELATIVE_PATH; the row starts empty and is filled
            // through the output stream.
            val uri = resolver.insert(MediaStore.Files.getContentUri("external"), values)
            if (uri != null) {
                try {
                    resolver.openOutputStream(uri).use { pdfDocument.writeTo(it) }
                } finally {
                    pdfDocument.close()
                }
                return true
            }
        } else if (isExternalStorageWritable()) {
            var fos: FileOutputStream? = null
            try {
                // For example, pdfId 42 gives ExamNumber_42_<date>.pdf in the folder that
                // getMainPublicDirPath returns.
                val myPDF = createEmptyFile(getMainPublicDirPath(), "ExamNumber_${pdfId}_$measureDate.pdf").toFile()
                fos = FileOutputStream(myPDF)
                pdfDocument.writeTo(fos)
                return true
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                pdfDocument.close()
                try { fos?.close() } catch (e: IOException) { e.printStackTrace() }
            }
        }
        return false
    }

    /**
     * Renders the filled report SVG to ExamNumber_<number>_<date>.pdf, then deletes the temporary
     * images the SVG linked, since the PDF no longer needs them.
     */
    @Suppress("UNUSED_PARAMETER")
    fun saveMeasurePdfResult(context: Context, svgString: String, measurementNumber: String, measureDate: String,
                             vararg imagePaths: String) {
        SVG.getFromString(svgString).extractPdfFromSVG().savePdf(measurementNumber.toLong(), measureDate)
        imagePaths.forEach { deleteFile(it) }
    }

    /**
     * On Q and later, queries every MediaStore file under the folder's relative path, scans
     * display names for an exact match and builds a content URI from its _ID. Earlier, it builds a
     * FileProvider URI for the expected path without checking that the file exists.
     */
    fun getPdfUriById(measurementId: Long, measurementDate: String): Uri? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val collection = MediaStore.Files.getContentUri("external")
            val selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?"
            val selectionArgs = arrayOf(Environment.DIRECTORY_DOCUMENTS + "/$DIR_PUBLIC/")
            BaseAdapticaApplication.instance.contentResolver.query(
                collection,
                null,
                selection,
                selectionArgs,
                null
            )?.apply {
                // Each exit from this block closes the cursor before returning.
                if (count == 0) {
                    Log.e("StorageUtil", "NO FILES FOUND")
                    close()
                    return null
                }
                var contentUri: Uri? = null
                while (moveToNext()) {
                    // The first exact name match wins and ends the scan.
                    if (getString(getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)) == "ExamNumber_${measurementId}_$measurementDate.pdf") {
                        contentUri = ContentUris.withAppendedId(
                            collection,
                            getLong(getColumnIndex(MediaStore.Files.FileColumns._ID))
                        )
                        break
                    }
                }
                if (contentUri == null) {
                    Log.e("StorageUtil", "File named ExamNumber_${measurementId}_$measurementDate.pdf not found")
                    close()
                    return null
                }
                close()
                return contentUri
            }
            Log.e("StorageUtil", "NO FILES FOUND")
            return null
        } else if (isExternalStorageWritable()) {
            val path = getMainPublicDirPath()
            val file = File(path + File.separator + "ExamNumber_${measurementId}_$measurementDate.pdf")
            // The authority must match a declared FileProvider, or getUriForFile throws
            // IllegalArgumentException.
            return FileProvider.getUriForFile(
                BaseAdapticaApplication.instance.applicationContext,
                "it.evviria.adaptica.fileprovider", file
            )
        }
        return null
    }

    private fun deleteFile(parent: String, name: String): Boolean {
        return deleteFile(parent + File.separator + name)
    }

    /**
     * Counts a missing file as already deleted, so it returns false only when an existing file or
     * non-empty folder can't be removed.
     */
    fun deleteFile(pathFile: String): Boolean {
        val file = File(pathFile)
        return !file.exists() || file.delete()
    }

    /**
     * A null listFiles result counts as nothing to delete. The trailing underscore in the prefix
     * keeps id 7 from matching ExamNumber_70_x.pdf.
     */
    fun deleteImageAndPdfById(id: Long): Boolean {
        // File.delete removes only an empty directory, so the image goes before the id folder. The
        // && chain stops at the first failure. The PDF carries the measure date in its name
        // (ExamNumber_<id>_<date>.pdf, as createPdfById writes it), so it is found by its id.
        return deleteFile(getMainPublicDirPath() + File.separator + id, KEY_IMAGE) &&
                (File(getMainPublicDirPath()).listFiles { _, name -> name.startsWith("ExamNumber_${id}_") && name.endsWith(".pdf") }
                    ?: arrayOf()).all { it.delete() } &&
                deleteFile(getMainPublicDirPath() + File.separator + id)
    }

    /**
     * The measure file goes first so the id folder can be empty by the time deleteImageAndPdfById
     * removes it. If it can't be deleted, nothing else is touched.
     */
    fun deleteAllById(id: Long): Boolean {
        return deleteFile(getMainPublicDirPath() + File.separator + id, KEY_MEASURE) && deleteImageAndPdfById(id)
    }

    /**
     * Free bytes are available blocks times block size; any failure reports 0.
     */
    fun getAvailableExternalMemorySize(): Long {
        return try {
            StatFs(Environment.getExternalStorageDirectory().path).run { availableBlocksLong * blockSize }
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * The log folder sits at the storage root, not under Documents, and is created on each call if
     * missing.
     */
    fun getAdapticaLogPath(): String {
        return File(Environment.getExternalStorageDirectory(), DIR_PRIVATE_LOG).apply {
            if (exists().not()) mkdirs()
        }.absolutePath
    }

}

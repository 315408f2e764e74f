/*
 * Keeps one text file in a fixed folder on external storage. createLogoFile resolves the folder
 * and file paths into the shared lateinit fields, creates the folder if needed and seeds the file
 * with a default text when it is absent. readLogoFile and writeLogoFile always call it first, so
 * the fields are set before they are used.
 */
package it.evviria.adaptica.baseadaptica.utils

import android.os.Environment
import android.util.Log

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

object FileUtility {
    private const val DIR = "Adaptica-Logo"
    private const val FILENAME = "logo.txt"
    /**
     * Both paths are assigned only inside createLogoFile; touching them before that call throws an
     * uninitialized-property error.
     */
    private lateinit var mediaStorageDir: File
    private lateinit var fileWithinMyDir: File

    fun createLogoFile() {
        val externalFilesDirPath = Environment.getExternalStorageDirectory().toString()
        mediaStorageDir = File(externalFilesDirPath, DIR)
        fileWithinMyDir = File(mediaStorageDir, FILENAME)

        Log.d("App", "before crtical")
        // Create a storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            Log.d("App", "in critical")
            if (!mediaStorageDir.mkdirs()) {
                Log.d("App", "failed to create directory")
            }
        }
        Log.d("App", (fileWithinMyDir == null).toString())
        Log.d("App", fileWithinMyDir.exists().not().toString())
        if (fileWithinMyDir == null || fileWithinMyDir.exists().not()) {
            // Runs only when the file is absent, so an existing file keeps its contents across
            // calls.
            FileOutputStream(fileWithinMyDir).use {
                it.write("Adaptica".toByteArray())
            }
            Log.d("App", "Creato logo.txt con Adaptica")
        } else {
            Log.d("App", "già presente il file")
        }
    }

    @Throws(FileNotFoundException::class)
    fun readLogoFile(): String {
            createLogoFile()
            return fileWithinMyDir.readText()
    }

    fun writeLogoFile(text: String) {
            createLogoFile()
            // FileOutputStream without append mode truncates, so the new text replaces the whole
            // file rather than adding to it.
            FileOutputStream(fileWithinMyDir).use {
                it.write(text.toByteArray())
            }

            Log.d("App", text.toString())
    }
}

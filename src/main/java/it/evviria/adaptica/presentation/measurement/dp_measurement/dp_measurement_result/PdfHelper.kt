package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import android.content.Context

import com.caverock.androidsvg.SVG

import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.utils.extractPdfFromSVG
import it.evviria.adaptica.utils.savePdf

/**
 * Renders the filled report SVG to the measurement's PDF, then deletes the temporary images the
 * SVG linked, then calls onDone. If parsing or saving throws, the images stay and onDone is not
 * called.
 */
class PdfHelper {

    fun generatePdf(
        svgString: String,
        measurementNumber: Long,
        measureDate: String,
        leftGazePath: String,
        rightGazePath: String,
        odImage2Path: String,
        odImage1Path: String,
        osImage2Path: String,
        osImage1Path: String,
        logoPath: String,
        hyperopiaPath: String,
        myopiaPath: String,
        astigmatismPath: String,
        anisometropiaPath: String,
        anisocoriaPath: String,
        gazePath: String,
        context: Context,
        onDone: () -> Unit
    ) {
        SVG.getFromString(svgString).extractPdfFromSVG().savePdf(measurementNumber, measureDate)
        listOf(
            leftGazePath, rightGazePath, odImage2Path, odImage1Path, osImage2Path, osImage1Path,
            logoPath, hyperopiaPath, myopiaPath, astigmatismPath, anisometropiaPath,
            anisocoriaPath, gazePath
        ).forEach { StorageUtil.deleteFile(it) }
        onDone()
    }
}

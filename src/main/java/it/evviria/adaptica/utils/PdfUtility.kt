/*
 * Converts an SVG into a one-page PDF and hands the PDF to storage. The nested resolver loads
 * images that the SVG references from local files while the SVG is being rendered.
 */
package it.evviria.adaptica.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGExternalFileResolver
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import java.io.File
import java.io.FileInputStream
import java.io.IOException

object PdfUtility {
    object SVGResolver : SVGExternalFileResolver() {
        override fun resolveImage(filename: String?): Bitmap? {
            // Strips the "file:" prefix so a reference such as "file:/a/b.png" becomes the path
            // "/a/b.png"; a null, empty or missing path yields null.
            val image = filename?.removePrefix("file:")
            if (image?.isNotEmpty() == true) {
                val file = File(image)
                if (file.exists()) {
                    return FileInputStream(file).use { inputStream ->
                        BitmapFactory.decodeStream(inputStream)
                    }
                }
            }
            return null
        }
    }
}

fun SVG.extractPdfFromSVG(): PdfDocument {
    // Registered before rendering so that image references resolve during renderToCanvas.
    SVG.registerExternalFileResolver(PdfUtility.SVGResolver)

    val pdfDocument = PdfDocument()
    // Page size is the SVG document size truncated to whole units; the page is numbered 1.
    val pageInfo = PdfDocument.PageInfo.Builder(documentWidth.toInt(), documentHeight.toInt(), 1).create()
    val pdfPage = pdfDocument.startPage(pageInfo)

    renderToCanvas(pdfPage.canvas)

    // The page is finished here, so the returned document is ready to be saved.
    pdfDocument.finishPage(pdfPage)

    return pdfDocument
}

@Throws(IOException::class)
fun PdfDocument.savePdf(pdfId: Long, measureDate: String) {
    StorageUtil.createPdfById(pdfId, measureDate, this)
}

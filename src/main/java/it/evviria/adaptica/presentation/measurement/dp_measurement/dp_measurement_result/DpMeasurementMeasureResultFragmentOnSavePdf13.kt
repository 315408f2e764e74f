/*
 * Turns the report SVG text into a PDF saved under the measurement number and date, then deletes
 * the temporary image files the report used. It then sets hasPdfBeenCreated and runs at most one
 * action the fragment deferred while the PDF did not exist yet. The paths sit in Ref.ObjectRef
 * holders, so invoke reads whatever values they hold when it runs, not the values they held when
 * the object was built.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import com.caverock.androidsvg.SVG

import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.utils.extractPdfFromSVG
import it.evviria.adaptica.utils.savePdf

import kotlin.jvm.internal.Ref

internal class DpMeasurementMeasureResultFragmentOnSavePdf13(
    private val svgString: Ref.ObjectRef<String>,
    private val measurementNumber: Long,
    private val measureDate: String,
    private val leftGazeImage: Ref.ObjectRef<String>,
    private val rightGazeImage: Ref.ObjectRef<String>,
    private val rightGazeXImage: Ref.ObjectRef<String>,
    private val rightGazeYImage: Ref.ObjectRef<String>,
    private val leftGazeXImage: Ref.ObjectRef<String>,
    private val leftGazeYImage: Ref.ObjectRef<String>,
    private val logoPdf: String,
    private val hyperopiaPath: Ref.ObjectRef<String>,
    private val myopiaPath: Ref.ObjectRef<String>,
    private val astigmatismPath: Ref.ObjectRef<String>,
    private val anisometropiaPath: Ref.ObjectRef<String>,
    private val anisocoriaPath: Ref.ObjectRef<String>,
    private val gazePath: Ref.ObjectRef<String>,
) : (DpMeasurementMeasureResultFragment) -> Unit {
    // Saves the report PDF, removes the temporary image files and resumes the pending action.
    override fun invoke(fragment: DpMeasurementMeasureResultFragment) {
        // The SVG is parsed and converted before any file is deleted, because the image and logo
        // paths may be referenced by the SVG being rendered.
        svgString.element.also { svgC ->
            SVG.getFromString(svgC).also { svg ->
                svg.extractPdfFromSVG().savePdf(
                    measurementNumber,
                    measureDate
                )
            }
        }
        // logoPdf is a plain String rather than a holder, so it is fixed when the object is built;
        // every other path is read at this point.
        StorageUtil.deleteFile(leftGazeImage.element)
        StorageUtil.deleteFile(rightGazeImage.element)
        StorageUtil.deleteFile(rightGazeXImage.element)
        StorageUtil.deleteFile(rightGazeYImage.element)
        StorageUtil.deleteFile(leftGazeXImage.element)
        StorageUtil.deleteFile(leftGazeYImage.element)
        StorageUtil.deleteFile(logoPdf)
        StorageUtil.deleteFile(hyperopiaPath.element)
        StorageUtil.deleteFile(myopiaPath.element)
        StorageUtil.deleteFile(astigmatismPath.element)
        StorageUtil.deleteFile(anisometropiaPath.element)
        StorageUtil.deleteFile(anisocoriaPath.element)
        StorageUtil.deleteFile(gazePath.element)
        // This flag lets later clicks, such as the info dialog's open-PDF button, act at once
        // instead of deferring the action again.
        fragment.hasPdfBeenCreated = true
        // The else-if chain picks one action in the order exit, open PDF, photo library, save; for
        // example, if both exit and save are pending, only exit runs and isWaitingToSave stays
        // true.
        if (fragment.isWaitingToExit) {
            // Each flag is cleared before its action runs, so a later invocation does not repeat
            // the same request.
            fragment.isWaitingToExit = false
            fragment.onExit()
        } else if (fragment.isWaitingToOpenPdf) {
            fragment.isWaitingToOpenPdf = false
            fragment.openPdf()
            // This restores the views that were hidden when the open-PDF request was deferred.
            fragment.showViews()
        } else if (fragment.isWaitingToOpenPhotoLibrary) {
            fragment.isWaitingToOpenPhotoLibrary = false
            fragment.goToPhotoLibrary()
        } else if (fragment.isWaitingToSave) {
            fragment.isWaitingToSave = false
            fragment.onSave()
            fragment.showViews()
        }
    }

}

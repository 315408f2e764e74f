package it.evviria.adaptica.utils

import android.text.TextUtils.htmlEncode

import it.evviria.adaptica.baseadaptica.AdapticaPreferences
import it.evviria.adaptica.data.adt.CrSvgTemplateData

/**
 * Fills the placeholders of the raw CR template (res/raw/pdf_cr_template.svg): patient, exam
 * number and date, the three custom header lines, the twelve corneal-reflex values in the order
 * the result screen shows them, and the images linked as file:// paths. Typed text is escaped
 * for the SVG's XML, so a name or header line with "&" or "<" still parses.
 */
fun String.prepareSvgTemplate(data: CrSvgTemplateData): String {
    val paths = data.imagePathsPdfTemplate
    val values = listOf(
        "%strabLx", "%strabLy", "%fixL", "%KLx", "%KLy",
        "%strabRx", "%strabRy", "%fixR", "%KRx", "%KRy",
        "%KyB", "%fixB"
    )
    var svg = replace("%name", htmlEncode(data.patientName))
        .replace("%ofbirth", htmlEncode(data.patientDateOfBirth))
        .replace("%N", data.measurementNumber.toString())
        .replace("%date", data.measureDate)
        .replace("%line1", htmlEncode(AdapticaPreferences.readFirstLineCustomPdf()))
        .replace("%line2", htmlEncode(AdapticaPreferences.readSecondLineCustomPdf()))
        .replace("%line3", htmlEncode(AdapticaPreferences.readThirdLineCustomPdf()))
        .replace("%LinkLogo", "file://" + paths.crLogoPath)
        .replace("%LinkMain", "file://" + paths.mainImagePath)
        .replace("%LinkPbL", "file://" + paths.cornealReflexPbLPath)
        .replace("%LinkPbR", "file://" + paths.cornealReflexPbRPath)
        .replace("%LinkPlL", "file://" + paths.cornealReflexPlLPath)
        .replace("%LinkPlR", "file://" + paths.cornealReflexPlRPath)
        .replace("%LinkPrL", "file://" + paths.cornealReflexPrLPath)
        .replace("%LinkPrR", "file://" + paths.cornealReflexPrRPath)
        .replace("%LinkGazePbL", "file://" + paths.cornealReflexPbLGazePath)
        .replace("%LinkGazePbR", "file://" + paths.cornealReflexPbRGazePath)
        .replace("%LinkGazePlL", "file://" + paths.cornealReflexPlLGazePath)
        .replace("%LinkGazePlR", "file://" + paths.cornealReflexPlRGazePath)
        .replace("%LinkGazePrL", "file://" + paths.cornealReflexPrLGazePath)
        .replace("%LinkGazePrR", "file://" + paths.cornealReflexPrRGazePath)
        .replace("%LinkBoth", "file://" + paths.measureBothPath)
        .replace("%LinkLeft", "file://" + paths.measureLeftPath)
        .replace("%LinkRight", "file://" + paths.measureRightPath)
    values.forEachIndexed { index, placeholder ->
        svg = svg.replace(placeholder, data.cornealReflex.getOrElse(index) { "" })
    }
    return svg
}

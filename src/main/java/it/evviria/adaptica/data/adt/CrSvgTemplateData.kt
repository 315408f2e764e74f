/*
 * Bundles a patient's name and birth date, one measurement's number and date, corneal reflex
 * strings and a set of image paths into one immutable value.
 */
package it.evviria.adaptica.data.adt

data class CrSvgTemplateData(
    val patientName: String,
    val patientDateOfBirth: String,
    val measurementNumber: Long,
    val measureDate: String,
    val cornealReflex: List<String>,
    val imagePathsPdfTemplate: ImagePathsPdfTemplate
)

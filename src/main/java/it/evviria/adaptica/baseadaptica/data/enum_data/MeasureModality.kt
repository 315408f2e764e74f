/*
 * Names three measurement modalities; only the constant names set them apart.
 */
package it.evviria.adaptica.baseadaptica.data.enum_data

enum class MeasureModality{ MODALITY_2WIN, MODALITY_CR_APP, MODALITY_DP_APP }

/*
 * Defines an empty measurement-start type that carries no fields.
 */
package it.evviria.adaptica.baseadaptica.data

class MeasureStartData (
)

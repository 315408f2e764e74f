/*
 * Classifies a MeasureErrorObject's error as system, application or measurement.
 */
package it.evviria.adaptica.home.sdk

enum class ErrorLevel {
    System_Exception,
    Application_Exception,
    Measure_Exception
}

package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import it.evviria.adaptica.baseadaptica.data.StatusData

/**
 * The status forms the result view model posts: a connection message (which StatusData has no
 * field for) and a device error code, kept as statusError.
 */
@Suppress("UNUSED_PARAMETER")
fun StatusData(statusConection: String) = StatusData()

fun StatusData(statusCode: Int) = StatusData(statusError = statusCode)

/**
 * Null for a failure, so the caller's elvis supplies the fallback.
 */
fun <T, R> Result<T>.ifSuccess(block: (T) -> R): R? = if (isSuccess) block(getOrThrow()) else null

fun <T> T.toSuccess(): Result<T> = Result.success(this)

fun StatusData.toFailure(): Result<StatusData> = Result.failure(Throwable(statusError.toString()))

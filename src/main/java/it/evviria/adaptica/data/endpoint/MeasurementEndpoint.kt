/*
 * Retrofit interface whose one call POSTs a MeasureImage and returns a PupilsResponse.
 */
package it.evviria.adaptica.data.endpoint

import io.reactivex.Single

import it.evviria.adaptica.baseadaptica.data.MeasureImage
import it.evviria.adaptica.domain.PupilsResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface MeasurementEndpoint {
    /**
     * Path is relative to the Retrofit base URL.
     */
    @POST("2windata/ml")
    fun sendPupils(@Body measureImage: MeasureImage): Single<PupilsResponse>
}

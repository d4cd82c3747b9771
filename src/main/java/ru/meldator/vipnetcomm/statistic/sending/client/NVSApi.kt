/*
 * Declares the Retrofit endpoints for one device: a JSON sync exchange and a multipart log upload,
 * both addressed by deviceId in the path.
 */
package ru.meldator.vipnetcomm.statistic.sending.client

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import ru.meldator.vipnetcomm.statistic.sending.client.model.SyncRequest
import ru.meldator.vipnetcomm.statistic.sending.client.model.SyncResponse

interface NVSApi {
    /**
     * The path has no leading slash, so it resolves relative to the base URL passed to
     * NVSApiFactory.create.
     */
    @POST("api/1/appdata/connect/{deviceId}")
    suspend fun sendSync(
        @Path("deviceId") deviceId: String,
        @Body syncObject: SyncRequest
    ): SyncResponse

    @Multipart
    @POST("api/1/logs/connect/{deviceId}")
    suspend fun sendLogs(@Path("deviceId") deviceId: String, @Part logs: MultipartBody.Part)
}

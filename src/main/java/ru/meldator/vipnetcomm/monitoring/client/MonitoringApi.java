package ru.meldator.vipnetcomm.monitoring.client;

import io.reactivex.Single;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import ru.meldator.vipnetcomm.monitoring.client.model.RegistrationData;
import ru.meldator.vipnetcomm.monitoring.client.model.StatisticsData;
import ru.meldator.vipnetcomm.monitoring.client.model.Tasks;

/**
 * Retrofit declaration of three monitoring POST endpoints: device registration, multipart log
 * upload to a device-specific path, and statistics reporting, which returns Tasks. Each result is
 * wrapped in Response, so non-2xx HTTP codes arrive as successful values carrying a code rather
 * than as errors.
 */
interface MonitoringApi {

    @POST("/api/v1/Device")
    Single<Response<Void>> register(@Body RegistrationData body);

    @Multipart
    @POST("/api/v1/Log/{deviceId}/Connect")
    Single<Response<Void>> sendLogs(@Path("deviceId") String deviceId,
                                    @Part MultipartBody.Part logArchive);

    @POST("/api/v1/Statistics/Connect")
    Single<Response<Tasks>> sendStat(@Body StatisticsData data);
}

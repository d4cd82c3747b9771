/*
 * Builds an NVSApi client from Retrofit with a Gson converter, running over an OkHttp client that
 * logs traffic through slf4j and answers authentication challenges with Basic credentials. Each
 * create call builds fresh builders, so its settings apply only to the instance it returns.
 */
package ru.meldator.vipnetcomm.statistic.sending.client

import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.X509TrustManager
import kotlin.text.Charsets
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.logging.HttpLoggingInterceptor
import org.slf4j.LoggerFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NVSApiFactory {
    private val logger = LoggerFactory.getLogger("NVS_Client")

    fun create(
        url: String,
        userId: String,
        userPass: String,
        ignoreCertificate: Boolean,
        logLevel: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.HEADERS
    ): NVSApi {
        // OkHttp calls this after an authentication challenge, and a null result stops the retry.
        // If the failed request already carried an Authorization header, the credentials were
        // refused, so it gives up instead of looping. Otherwise it retries once with the header
        // added.
        val authenticator = object : Authenticator {
            private val authHeader = "Authorization"
            override fun authenticate(route: Route?, response: Response): Request? {
                return if (response.request.header(authHeader) != null) null else {
                    // UTF-8 is used so non-ASCII user names or passwords are encoded as UTF-8
                    // bytes in the Base64 value.
                    val auth = Credentials.basic(userId, userPass, Charsets.UTF_8)
                    response.request.newBuilder().header(authHeader, auth).build()
                }
            }
        }
        // Retrofit's baseUrl throws IllegalArgumentException for a malformed url or one whose path
        // does not end with a slash.
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(url)
        val httpClientBuilder = OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor {
                logger.debug(it)
            }.setLevel(logLevel))
            .authenticator(authenticator)
        if (ignoreCertificate) {
            makeUnsafe(httpClientBuilder)
        }

        // The plain Gson converter maps SyncRequest to JSON and the JSON reply back to
        // SyncResponse.
        return retrofitBuilder
            .client(httpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NVSApi::class.java)
    }

    // Turns off hostname and certificate checks for the given client
    private fun makeUnsafe(builder: OkHttpClient.Builder) {
        builder
            .hostnameVerifier(object : HostnameVerifier {
                override fun verify(hostname: String?, session: SSLSession?) = true
            })
        val trustManager = FakeTrustManager()
        SSLContext.getInstance("SSL").apply {
            init(null, arrayOf(trustManager), SecureRandom())
        }.run {
            builder.sslSocketFactory(socketFactory, trustManager)
        }
    }

    private class FakeTrustManager : X509TrustManager {
        override fun checkClientTrusted(p0: Array<out X509Certificate>?, p1: String?) {
        }

        override fun checkServerTrusted(p0: Array<out X509Certificate>?, p1: String?) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }
}

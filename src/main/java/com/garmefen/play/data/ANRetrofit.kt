/*
 * Builds a Retrofit service proxy of type T for a base URL, on top of one OkHttpClient that the
 * companion object shares with every instance. Each request first passes HeadersInterceptor, which
 * adds app, user and bearer-token headers and posts StartAuth on a 401. It then passes a logging
 * interceptor that prints headers with Authorization masked. init(context) is meant to run once
 * before services are made: it creates the client, uses it for a warm-up HEAD request, then sets
 * initialized. A constructor that finds no client creates one itself.
 */
package com.garmefen.play.data

import android.content.Context
import android.util.Log
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.garmefen.play.Common
import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.bus.ChatBus
import com.garmefen.play.data.bus.StartAuth
import com.garmefen.play.data.profile.ProfileManager
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ANRetrofit<T>(baseUrl: String, serviceType: Class<T>) {

    var service: T? = null
    /**
     * The property getter already takes the JVM name getService, so this explicit getter is
     * renamed serviceOf to avoid a signature clash; both return the same value.
     */
    @JvmName("serviceOf") fun getService() = service
    var retrofit: Retrofit? = null

    /**
     * Registered as an application interceptor ahead of the logging one, so the headers it adds
     * appear in the logged output.
     */
    private class HeadersInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            // Request customization: add request headers
            val requestBuilder = original.newBuilder()
                .header("User-Agent", RetrofitUtils.getInstance()?.userAgent)
                .header("Accept-App", Common.instance.applicationName)
            // Accept-User is sent only once a user id is known; requests made before that go
            // without it.
            if (ProfileManager.instance.userId != null) {
                requestBuilder.header("Accept-User", ProfileManager.instance.userId)
            }
            ProfileManager.instance.accessToken?.let { token ->
                requestBuilder.header(
                    "Authorization",
                    "Bearer $token"
                )
            }
            val request = requestBuilder.build()
            // A 401 does not stop the response: the caller still receives it, while StartAuth on
            // the bus lets a subscriber begin a new sign-in.
            val response = chain.proceed(request)
            // Response customization
            when (response.code()) {
                401 -> ChatBus.instance.post(StartAuth())
            }
            return response
        }
    }

    companion object {

        val TAG = ANRetrofit::class.java.simpleName

        var initialized: Boolean = false

        /**
         * Standard HTTP directives: only-if-cached forbids using the network, and the huge
         * max-stale accepts a cached response of any age.
         */
        private val offlineCacheControl =
            "public, only-if-cached, max-stale=999999999"

        // retries failed GET requests from the cache
        private val REWRITE_APPLICATION_INTERCEPTOR: Interceptor = Interceptor { chain ->
            var request = chain.request()
            Log.d(
                TAG, "application intercept " + request.method() +
                    ": " + request.url().url().toString()
            )
            var response: Response? = null
            var success = false
            var e: IOException? = null
            try {
                Log.d(
                    TAG,
                    "connection pool status " +
                        "${okHttpClient?.connectionPool()?.connectionCount()}" +
                        "-${okHttpClient?.connectionPool()?.idleConnectionCount()}"
                )
                response = chain.proceed(request)
                if (response != null) {
                    Log.d(
                        TAG, "response code=" + response.code() +
                            ": " + request.url().url().toString()
                    )
                    response.code()
                }
                if (response == null) {
                    throw NullPointerException()
                }
                success = response.isSuccessful()
            } catch (ex: IOException) {
                e = ex
                ex.printStackTrace()
            }
            if (!success) {
                if (request.method() == "GET") {
                    Log.d(TAG, "application intercept try from cache")
                    request = request.newBuilder().header(
                        "Cache-Control",
                        offlineCacheControl
                    ).build()
                    response = chain.proceed(request)
                } else if (response == null) {
                    if (e == null) {
                        throw NullPointerException()
                    } else {
                        throw e
                    }
                }
            }
            response!!
        }

        /**
         * Shared by every ANRetrofit instance; it is built once and then reused, because
         * initOkHttpClient does nothing when it is already set.
         */
        var okHttpClient: OkHttpClient? = null

        fun initOkHttpClient() {
            if (okHttpClient == null) {
                // The cache comes from RetrofitUtils, so RetrofitUtils should be initialized
                // first, as Initializer does.
                okHttpClient = OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .cache(
                        RetrofitUtils.getInstance()?.getRetrofitCache()
                    )
                    .addInterceptor(
                        HeadersInterceptor()
                    )
                    .addInterceptor(
                        HttpLoggingInterceptor()
                            .setLevel(HttpLoggingInterceptor.Level.HEADERS)
                            .apply { redactHeader("Authorization") }
                    )
                    .build()
            }
        }

        fun initObjectMapper() {
            Profiler.instance.start("$TAG:initObjectMapper")
            val objectMapper = ObjectMapper()
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
            Profiler.instance.end("$TAG:initObjectMapper")
        }

        /**
         * Needs okHttpClient already built; any failure, including a missing client or a network
         * error, is only logged, so init still goes on.
         */
        fun initConnectionPool(context: Context) {
            // build a HEAD request to warm-up connection pool
            try {
                val url = context.getString(R.string.cfg_player_api) + "swagger"
                val requestBuilder = Request.Builder().head().url(url)
                val request = requestBuilder.build()
                val response = okHttpClient!!.newCall(request).execute()
                Log.d(TAG, "head response=" + response.body()!!.toString())
            } catch (e: Exception) {
                Log.e(TAG, "Could not init connection pool")
            }

        }

        /**
         * Order matters: the warm-up request uses the client made in the first step, and
         * initialized turns true only after all three steps return.
         */
        fun init(context: Context) {
            initOkHttpClient()
            initConnectionPool(context)
            initObjectMapper()
            initialized = true
        }
    }

    init {
        Profiler.instance.start("$TAG<${serviceType.simpleName}>:init")
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl(baseUrl)
        // Each service gets its own mapper: unknown JSON fields are ignored and null fields are
        // left out of request bodies.
        val objectMapper = ObjectMapper()
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
        if (okHttpClient == null) {
            initOkHttpClient()
        }
        // Retrofit tries converters in the order added, so String and primitive types are read as
        // raw text by the scalars converter and everything else goes to Jackson. The RxJava2
        // adapter lets service methods return Observable, Single and other Rx types.
        retrofit = retrofitBuilder.client(okHttpClient!!)
            // for responses as raw text
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        service = retrofit!!.create(serviceType)
        Profiler.instance.end("$TAG<${serviceType.simpleName}>:init")

    }
}

/*
 * Builds an HTTP user agent once per process and writes it into the http.agent system property,
 * reports the active network as one of three integer codes, and lazily creates an OkHttp disk
 * cache. The single instance exists only after initialize has run, and reading instance before
 * that throws. The user agent and the cache are both held on that one instance.
 */
package com.garmefen.play.data

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import okhttp3.Cache
import java.io.File

class RetrofitUtils private constructor(private var context: Context) {
    var userAgent: String? = null
        private set
    private var cache: Cache? = null

    init {
        userAgent = System.getProperty("http.agent")

        if (!userAgent!!.contains(context.applicationContext.packageName)) {
            userAgent = userAgent + "; appId=" + context.applicationContext.packageName
            // If the package lookup fails, the appId suffix is still kept but no version part is
            // added.
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                userAgent = userAgent + "; appVersion=" + packageInfo.versionName + "(" + packageInfo.versionCode + ")"

            } catch (e: Exception) {
                e.printStackTrace()
            }

            System.setProperty("http.agent", userAgent!!)
        }

    }

    companion object {
        var TYPE_WIFI = 1
        var TYPE_MOBILE = 2
        var TYPE_NOT_CONNECTED = 0
        private var CACHE_SIZE = 10 * 1024 * 1024

        private val TAG = RetrofitUtils::class.java.simpleName

        lateinit var instance: RetrofitUtils
            private set
        @JvmName("instanceOf") fun getInstance() = instance
        /**
         * Lets callers check whether instance can be read without triggering the lateinit
         * exception.
         */
        var initialized = false

        fun initialize(context: Context) {
            instance = RetrofitUtils(context)
            initialized = true
        }
    }

    /**
     * An active network that is neither wifi nor mobile, such as ethernet, also yields
     * TYPE_NOT_CONNECTED.
     */
    fun getConnectivityStatus(): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        if (null != activeNetwork) {
            if (activeNetwork.type == ConnectivityManager.TYPE_WIFI)
                return RetrofitUtils.TYPE_WIFI

            if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
                return RetrofitUtils.TYPE_MOBILE
        }
        return RetrofitUtils.TYPE_NOT_CONNECTED
    }

    fun isConnected(): Boolean {
        return getConnectivityStatus() != TYPE_NOT_CONNECTED
    }


    /**
     * On the first call this creates a cache under filesDir/retrofit capped at 10 * 1024 * 1024 =
     * 10485760 bytes. An initialize failure is only logged, and the same cache is still returned
     * and reused by later calls.
     */
    fun getRetrofitCache(): Cache? {
        if (cache == null) {
            cache = Cache(File(context.filesDir, "retrofit"), CACHE_SIZE.toLong())
            try {
                cache!!.initialize()
            } catch (e: Exception) {
                Log.e(TAG, "error initializating cache", e)
            }

        }
        return cache
    }

    /**
     * getConnectivityStatus yields only the three codes checked here, so each call gets one of
     * these strings.
     */
    fun getConnectivityStatusString(context: Context): String? {
        val conn = getConnectivityStatus()
        var status: String? = null
        if (conn == RetrofitUtils.TYPE_WIFI) {
            status = "Wifi enabled"
        } else if (conn == RetrofitUtils.TYPE_MOBILE) {
            status = "Mobile data enabled"
        } else if (conn == RetrofitUtils.TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet"
        }
        return status
    }
}

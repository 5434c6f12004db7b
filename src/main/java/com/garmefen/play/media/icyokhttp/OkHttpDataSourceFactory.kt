package com.garmefen.play.media.icyokhttp

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.TransferListener

import okhttp3.OkHttpClient

/**
 * Makes the player's data sources: OkHttp requests that ask the stream for ICY metadata and hand
 * it to the callback.
 */
class OkHttpDataSourceFactory(
    private val client: OkHttpClient,
    private val userAgent: String?,
    private val listener: TransferListener?,
    private val callback: PlayerCallback
) : DataSource.Factory {

    override fun createDataSource(): DataSource {
        val dataSource = IcyOkHttpDataSource(client, userAgent, callback)
        listener?.let { dataSource.addTransferListener(it) }
        return dataSource
    }
}

package com.garmefen.play.media.icyokhttp

import android.net.Uri

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Reads a stream over OkHttp with "Icy-MetaData: 1". When the server answers with icy-metaint, a
 * metadata block follows every icy-metaint audio bytes: one length byte (times 16), then text like
 * "StreamTitle='Artist - Song';". The blocks are kept out of the bytes handed to the player and
 * each key/value pair in them goes to the callback.
 */
class IcyOkHttpDataSource(
    private val client: OkHttpClient,
    private val userAgent: String?,
    private val callback: PlayerCallback
) : BaseDataSource(true) {

    private var response: Response? = null
    private var metadataInterval = 0
    private var bytesUntilMetadata = 0

    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        val request = Request.Builder().url(dataSpec.uri.toString()).header("Icy-MetaData", "1")
        userAgent?.let { request.header("User-Agent", it) }
        if (dataSpec.position != 0L) {
            request.header("Range", "bytes=${dataSpec.position}-")
        }
        val response = client.newCall(request.build()).execute()
        if (!response.isSuccessful) {
            response.close()
            throw HttpDataSource.InvalidResponseCodeException(response.code(), response.message(), response.headers().toMultimap(), dataSpec, ByteArray(0))
        }
        this.response = response
        metadataInterval = response.header("icy-metaint")?.toIntOrNull() ?: 0
        bytesUntilMetadata = metadataInterval
        transferStarted(dataSpec)
        // With metadata blocks inside, the body length is not the audio length.
        val length = response.body()!!.contentLength()
        return if (metadataInterval > 0 || length < 0) C.LENGTH_UNSET.toLong() else length
    }

    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        val source = response!!.body()!!.source()
        if (metadataInterval > 0 && bytesUntilMetadata == 0) {
            if (source.exhausted()) return C.RESULT_END_OF_INPUT
            val metadata = source.readByteArray((source.readByte().toInt() and 0xff) * 16L)
            for (pair in METADATA_PAIR.findAll(String(metadata, Charsets.UTF_8))) {
                callback.playerMetadata(pair.groupValues[1], pair.groupValues[2])
            }
            bytesUntilMetadata = metadataInterval
        }
        val read = source.read(buffer, offset, if (metadataInterval > 0) minOf(readLength, bytesUntilMetadata) else readLength)
        if (read == -1) return C.RESULT_END_OF_INPUT
        bytesUntilMetadata -= read
        bytesTransferred(read)
        return read
    }

    override fun getUri(): Uri? = response?.let { Uri.parse(it.request().url().toString()) }

    override fun close() {
        response?.let {
            response = null
            it.close()
            transferEnded()
        }
    }

    companion object {
        private val METADATA_PAIR = Regex("(\\w+)='(.*?)';")
    }
}

/*
 * Tests the data source built by OkHttpDataSourceFactory. The first test serves an ICY-style
 * stream from a local HttpServer and checks that in-band metadata reaches the PlayerCallback while
 * only audio bytes are read. The second reads a stub-server episode whole, reopens the same data
 * source at half its length and checks the rest equals the tail of the whole read. readToEnd
 * drains and closes the source, which is what lets it be opened again.
 */
package com.garmefen.play.media.icyokhttp

import android.media.AudioTrack
import android.net.Uri

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.garmefen.play.server.ApiServer
import com.sun.net.httpserver.HttpServer

import okhttp3.OkHttpClient

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OkHttpDataSourceFactoryTest {

    @Test
    fun streamTitleReachesCallbackAndMetadataStaysOutOfAudio() {
        // Audio bytes run 1 to 20, so any metadata byte mixed in, or a lost or shifted chunk,
        // breaks the array comparison.
        val audio = ByteArray(20) { (it + 1).toByte() }
        // 32 bytes are two 16-byte units, matching the length byte 2 written before the block; the
        // rest of the block after the title stays zero padding.
        val block = ByteArray(32)
        "StreamTitle='Artist - Song';".toByteArray().copyInto(block)
        // With a metadata interval of 8 the body is 8 audio bytes, length 2 with the 32-byte
        // block, 8 audio bytes, length 0 with no block, then the last 4 audio bytes: 20 audio
        // bytes in total.
        val body = ByteArrayOutputStream().apply {
            write(audio, 0, 8); write(2); write(block); write(audio, 8, 8); write(0); write(audio, 16, 4)
        }.toByteArray()
        // Port 0 lets the system choose a free port, read back from server.address when building
        // the URI.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/stream") { exchange ->
            if (exchange.requestHeaders.getFirst("Icy-MetaData") == "1") exchange.responseHeaders.add("icy-metaint", "8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val metadata = mutableListOf<Pair<String?, String?>>()

        val dataSource = OkHttpDataSourceFactory(OkHttpClient.Builder().build(), "test", null, callback(metadata)).createDataSource()
        dataSource.open(DataSpec(Uri.parse("http://localhost:${server.address.port}/stream")))
        val read = readToEnd(dataSource)
        server.stop(0)

        // Exactly one callback, for the non-empty block: the zero-length block yields none, and
        // the quotes and padding are not part of the value.
        assertEquals(listOf<Pair<String?, String?>>("StreamTitle" to "Artist - Song"), metadata)
        assertArrayEquals(audio, read)
    }

    @Test
    fun anEpisodeResumedHalfwayReadsOnFromThereToItsEnd() {
        val server = ApiServer.start(Paths.get("stubs/server/data.json"), 0)
        try {
            val episode = Uri.parse("http://localhost:${server.port()}/media/jazz-notes-1")
            val dataSource = OkHttpDataSourceFactory(OkHttpClient.Builder().build(), "test", null, callback(mutableListOf())).createDataSource()
            val length = dataSource.open(DataSpec(episode))
            val whole = readToEnd(dataSource)

            // The same data source is reopened after readToEnd closed it; for a length of 1001 it
            // opens at 500 and must report 501 remaining bytes.
            val resumedLength = dataSource.open(DataSpec.Builder().setUri(episode).setPosition(length / 2).build())
            val rest = readToEnd(dataSource)

            assertEquals(length - length / 2, resumedLength)
            assertArrayEquals(whole.copyOfRange((length / 2).toInt(), whole.size), rest)
        } finally {
            server.stop()
        }
    }

    /**
     * Only playerMetadata records anything; the second test passes a list it never reads.
     */
    private fun callback(metadata: MutableList<Pair<String?, String?>>) = object : PlayerCallback {
        override fun playerStarted() {}
        override fun playerPCMFeedBuffer(isPlaying: Boolean, audioBufferSizeMs: Int, audioBufferCapacityMs: Int) {}
        override fun playerStopped(perf: Int) {}
        override fun playerException(t: Throwable?) {}
        override fun playerMetadata(key: String?, value: String?) { metadata.add(key to value) }
        override fun playerAudioTrackCreated(audioTrack: AudioTrack?) {}
    }

    private fun readToEnd(dataSource: DataSource): ByteArray {
        val read = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (true) {
            val count = dataSource.read(buffer, 0, buffer.size)
            // read may return fewer bytes than the buffer holds; only RESULT_END_OF_INPUT ends the
            // loop, and the source is closed after it.
            if (count == C.RESULT_END_OF_INPUT) break
            read.write(buffer, 0, count)
        }
        dataSource.close()
        return read.toByteArray()
    }
}

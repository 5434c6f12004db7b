/*
 * Runs the app's storage setup by hand and passes a remote station to
 * StationsManager.updateStation inside a Realm transaction. The station has two live streams and
 * one channel holding one episode. It then reads the stored objects back through a second Realm
 * instance. The checks show that live streams keep their order, and that the episode is linked to
 * both its channel and its station.
 */
package com.garmefen.play.data.realm

import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.RetrofitUtils
import com.garmefen.play.data.station.StationsManager
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Station
import com.garmefen.play.model.Stream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RealmManagerTest {

    /**
     * Builds a remote stream with only an id and needsAuth set to false, the fields this test
     * relies on.
     */
    private fun stream(id: String): Stream {
        val stream = Stream()
        stream.id = id
        stream.needsAuth = false
        return stream
    }

    @Test
    fun receivedStationIsStoredWithItsChannelsAndLiveStreams() {
        // The start-up steps of Initializer; the agent property is one Android always sets.
        val app = RuntimeEnvironment.getApplication()
        // Set before any initializer runs, because a plain JVM under Robolectric does not define
        // http.agent as a device does.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        RealmManager.instance.initialize(app)
        RetrofitUtils.initialize(app)
        ANRetrofit.init(app)
        val remote = Station()
        remote.id = "st1"
        remote.name = "Radio One"
        remote.liveStreams = listOf(stream("live1"), stream("live2"))
        val channel = Channel()
        channel.id = "ch1"
        channel.streams = listOf(stream("ep1"))
        remote.channels = listOf(channel)

        // use closes each Realm when its block ends, so the reading block below sees the committed
        // data through a fresh instance.
        RealmManager.instance.newRealmInstance().use { realm ->
            realm.executeTransaction { StationsManager.instance.updateStation(remote, it) }
        }

        RealmManager.instance.newRealmInstance().use { realm ->
            val station = realm.where(com.garmefen.play.data.realm.model.Station::class.java).equalTo("id", "st1").findFirst()!!
            // Compares ids as a list, so both the count and the order of the live streams must
            // match.
            assertEquals(listOf("live1", "live2"), station.liveStreams!!.map { it.id })
            val episode = realm.where(com.garmefen.play.data.realm.model.Stream::class.java).equalTo("id", "ep1").findFirst()!!
            assertEquals("ch1", episode.channel?.id)
            assertEquals("Radio One", episode.station?.name)
        }
    }
}

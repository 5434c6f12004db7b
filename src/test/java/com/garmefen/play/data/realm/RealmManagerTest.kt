package com.garmefen.play.data.realm

import com.garmefen.play.data.realm.model.Station
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.model.Images
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RealmManagerTest {

    @Test
    fun storesReceivedStationAndFindsItsLiveStreamFromAnotherInstance() {
        RealmManager.instance.initialize(RuntimeEnvironment.getApplication())
        val remote = com.garmefen.play.model.Station()
        remote.name = "Radio One"
        remote.images = Images()
        remote.images.logo = "http://localhost/logo.png"
        val remoteStream = com.garmefen.play.model.Stream()
        remoteStream.live = true
        remoteStream.needsAuth = false

        RealmManager.instance.newRealmInstance().use { realm ->
            realm.executeTransaction {
                val station = it.createObject(Station::class.java, "st1")
                station.updateWithRemoteData(remote)
                val stream = it.createObject(Stream::class.java, "live1")
                stream.updateWithRemoteData(remoteStream)
                station.liveStreams = RealmList(stream)
            }
        }

        RealmManager.instance.newRealmInstance().use { realm ->
            val stream = realm.where(Stream::class.java).equalTo("stationRef.name", "Radio One").findFirst()!!
            assertEquals("st1", stream.station?.id)
            assertEquals("http://localhost/logo.png", stream.logo)
        }
    }
}

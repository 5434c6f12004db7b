/*
 * Extension helpers for the UI layer. They cover fragment transactions that commit even after
 * state is saved, typed SharedPreferences get and set operators, bottom navigation styling through
 * reflection, a download eligibility check on streams, and converters from search-result models to
 * the app's Station and Channel models.
 */
package com.garmefen.play.ui

import android.content.SharedPreferences
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.model.AlgoliaPodcast
import com.garmefen.play.model.AlgoliaStation
import com.garmefen.play.model.Channel
import com.garmefen.play.model.Images
import com.garmefen.play.model.Station

fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    // commitAllowingStateLoss lets the commit run after onSaveInstanceState, at the cost that the
    // change can be lost if the activity is later restored.
    beginTransaction().func().commitAllowingStateLoss()
}

fun AppCompatActivity.addFragment(fragment: androidx.fragment.app.Fragment, frameId: Int) {
    // A fragment that is already added is left alone; otherwise it is added to an empty container
    // or replaces whatever the container holds.
    if (!fragment.isAdded) {
        val supportTransaction: androidx.fragment.app.FragmentTransaction =
            supportFragmentManager.beginTransaction()
        (if (supportFragmentManager.findFragmentById(frameId) == null)
            supportTransaction.add(frameId, fragment)
        else
            supportTransaction.replace(
                frameId, fragment
            )).commitAllowingStateLoss()
    }
}


fun AppCompatActivity.replaceFragment(fragment: androidx.fragment.app.Fragment, frameId: Int) {
    val supportTransaction: androidx.fragment.app.FragmentTransaction =
        supportFragmentManager.beginTransaction()
    supportTransaction.replace(frameId, fragment)
        .commitAllowingStateLoss()
}

fun Fragment.log(message: String) {
    Log.d(this::class.java.simpleName, message)
}

inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
    // Inside an extension a member function wins, so this calls the platform edit() and does not
    // recurse. apply() writes the changes without waiting for disk.
    val editor = this.edit()
    operation(editor)
    editor.apply()
}

operator fun SharedPreferences.set(key: String, value: Any?) {
    val editor = this.edit()
    // Used as prefs[key] = value. A null value matches the String? branch and goes through
    // putString, and any type not listed throws.
    when (value) {
        is Int -> editor.putInt(key, value)
        is String? -> editor.putString(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Float -> editor.putFloat(key, value)
        is Long -> editor.putLong(key, value)
        else -> {
            throw UnsupportedOperationException("Not yet implemented")
        }
    }
    editor.apply()
}

inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? {
    // The reified type chooses the getter. Without a default, a missing key reads as null for
    // String, -1 for Int and Long, -1f for Float and false for Boolean.
    return when (T::class) {
        String::class -> getString(key, defaultValue as? String) as T?
        Int::class -> getInt(key, defaultValue as? Int ?: -1) as T?
        Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T?
        Float::class -> getFloat(key, defaultValue as? Float ?: -1f) as T?
        Long::class -> getLong(key, defaultValue as? Long ?: -1) as T?
        else -> {
            throw UnsupportedOperationException("Not yet implemented")
        }
    }
}

fun Channel.getLogo(): String {
    return image ?: "http://static.wixstatic.com/media/066b926fd93fd1a803e1ae195459e0ba.wix_mp_256"
}


fun BottomNavigationView.disableShiftMode() {
    try {
        // Reaches the menu view's private field through reflection. Any failure, such as the field
        // not existing or a child of another type, is caught and printed, and this also skips the
        // label loop.
        val menuView: BottomNavigationMenuView = this.getChildAt(0) as BottomNavigationMenuView
        val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
        shiftingMode.isAccessible = true
        shiftingMode.setBoolean(menuView, false)
        shiftingMode.isAccessible = false
        for (i in 0 until menuView.childCount) {
            val item: BottomNavigationItemView = menuView.getChildAt(i) as BottomNavigationItemView
            item.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED)
            item.setChecked(false)
        }
    } catch (e: Throwable) {
        e.printStackTrace()

    }
}

fun Stream?.isDownloadable(): Boolean {
    // True only when the stream exists, is not live, is not video, its station (if it has one)
    // allows downloads, and the application-wide download switch is off.
    return this != null && !this.live && !Utils.isVideo(
        this
    ) && (this.station == null || !this.station!!.downloadsDisabled) && !ApplicationsManager.INSTANCE
        .isDisabledDownload
}

fun AlgoliaStation.toStation(): Station {
    val station = Station()
    // contentType keeps the Station default when the search record has none.
    this.contentType?.let {
        station.contentType = Station.ContentTypeEnum.fromValue(it)
    }
    station.id = this.objectID
    station.country = this.country
    station.name = this.station_name
    station.city = this.city
    station.description = this.description
    station.images = Images().apply {
        // The logo URL is built from the object ID, not taken from the record.
        logo = "https://proxy.radio.example/content/stations/${this@toStation.objectID}/image/"
    }
    return station
}

fun AlgoliaPodcast.toChannel(): Channel {
    val channel = Channel()
    channel.id = this.objectID
    channel.stationId = this.stationKey
    channel.name = this.title
    channel.description = this.description
    channel.image = this.image?.let { if (it.startsWith("http")) it else "http://$it" }
    return channel
}

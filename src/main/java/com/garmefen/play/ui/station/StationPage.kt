/*
 * Station tabs, each carrying the string resource for its title.
 */
package com.garmefen.play.ui.station

import com.garmefen.play.R

enum class StationPage(val title: Int) {

    VIDEO(R.string.an_station_video),
    AUDIO(R.string.an_station_audio),
    CHAT(R.string.an_chat)

}

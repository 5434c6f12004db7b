/*
 * A UIEvent with station id; isFromAudioScreen defaults to true.
 */
package com.garmefen.play.data.bus

class OpenStationEvent(
    val stationId: String,
    val isFromAudioScreen: Boolean = true
) : UIEvent()

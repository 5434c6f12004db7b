/*
 * A UIEvent carrying a station id and phone, either possibly null.
 */
package com.garmefen.play.data.bus

class CTLEvent(val stationId: String?, val phone: String?) : UIEvent()

/*
 * A UIEvent carrying non-null station id, station name, stream id, phone.
 */
package com.garmefen.play.data.bus

class DisplaySubscriptionDialogEvent(
    val stationId: String,
    val stationName: String,
    val streamId: String,
    val phone: String
) : UIEvent()

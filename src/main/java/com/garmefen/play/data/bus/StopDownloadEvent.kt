/*
 * A UIEvent carrying the Realm Stream whose download should stop.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.data.realm.model.Stream

class StopDownloadEvent(val stream: Stream) : UIEvent()

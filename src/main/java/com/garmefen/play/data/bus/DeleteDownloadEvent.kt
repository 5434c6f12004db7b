/*
 * A UIEvent carrying the Realm Stream that the receiver should handle.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.data.realm.model.Stream

class DeleteDownloadEvent(val stream: Stream) : UIEvent()

package com.garmefen.play.ui.channel

import com.garmefen.play.data.realm.model.Stream

/**
 * A stream row; expanded records whether its description is open, so it survives recycling.
 */
class StreamWrapper(val stream: Stream): StreamElement {
    /**
     * Starts collapsed. It is held on the element, not the view holder.
     */
    var expanded = false
}

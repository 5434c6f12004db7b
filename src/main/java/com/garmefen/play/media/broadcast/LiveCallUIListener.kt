/*
 * Callbacks a UI implements to learn when a live call is joined or ended.
 */
package com.garmefen.play.media.broadcast

interface LiveCallUIListener {

    fun onJoined()

    fun onCallEnded()
}

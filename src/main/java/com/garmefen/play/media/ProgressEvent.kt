/*
 * Carries a playback position for a stream, which may be null.
 */
package com.garmefen.play.media

class ProgressEvent(var stream: StreamInfo?, var position: Long)

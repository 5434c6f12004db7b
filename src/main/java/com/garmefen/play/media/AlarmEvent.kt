package com.garmefen.play.media

/**
 * Posted when an alarm starts its stream.
 */
class AlarmEvent

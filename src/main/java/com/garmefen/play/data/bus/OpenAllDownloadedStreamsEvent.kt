/*
 * An empty UIEvent subclass; receivers react to its type only.
 */
package com.garmefen.play.data.bus

class OpenAllDownloadedStreamsEvent : UIEvent()

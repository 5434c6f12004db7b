/*
 * An empty UIEvent subclass; subscribers act on its type alone.
 */
package com.garmefen.play.data.bus

class OpenAllDownloadedAndPendingStreamsEvent : UIEvent()

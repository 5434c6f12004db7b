/*
 * An empty UIEvent subclass; subscribers act on the type only.
 */
package com.garmefen.play.data.bus

class DeleteAllStreams : UIEvent()

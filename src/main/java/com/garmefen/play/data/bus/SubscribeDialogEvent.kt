/*
 * An empty UIEvent subclass; subscribers act on its type only.
 */
package com.garmefen.play.data.bus

class SubscribeDialogEvent : UIEvent()

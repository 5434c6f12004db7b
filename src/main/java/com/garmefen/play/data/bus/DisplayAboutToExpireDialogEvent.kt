/*
 * An empty UIEvent subclass; receivers act on its type only.
 */
package com.garmefen.play.data.bus

class DisplayAboutToExpireDialogEvent : UIEvent()

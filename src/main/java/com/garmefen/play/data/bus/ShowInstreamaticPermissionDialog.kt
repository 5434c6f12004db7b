/*
 * An empty UIEvent subclass; receivers act on its type alone.
 */
package com.garmefen.play.data.bus

class ShowInstreamaticPermissionDialog : UIEvent()

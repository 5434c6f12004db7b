/*
 * An empty UIEvent subclass; subscribers match on its type only.
 */
package com.garmefen.play.data.bus

class ChangeTheme : UIEvent()

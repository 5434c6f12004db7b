/*
 * An empty ChatEvent subclass; subscribers match on its type only.
 */
package com.garmefen.play.data.bus

class ShowEulaDialog : ChatEvent()

/*
 * An empty ChatEvent subclass; receivers match on its type alone.
 */
package com.garmefen.play.data.bus

class StartAuth : ChatEvent()

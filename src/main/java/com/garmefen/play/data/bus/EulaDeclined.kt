/*
 * An empty ChatEvent subclass; receivers react to its type only.
 */
package com.garmefen.play.data.bus

class EulaDeclined : ChatEvent()

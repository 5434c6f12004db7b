/*
 * An empty ChatEvent subclass; subscribers match on its type alone.
 */
package com.garmefen.play.data.bus

class EulaAgreed : ChatEvent()

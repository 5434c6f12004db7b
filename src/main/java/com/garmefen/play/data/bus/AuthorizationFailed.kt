/*
 * An empty ChatEvent subclass; subscribers react to its type alone.
 */
package com.garmefen.play.data.bus

class AuthorizationFailed : ChatEvent()

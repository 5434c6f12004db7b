/*
 * An empty ChatEvent subclass; receivers act on its type only.
 */
package com.garmefen.play.data.bus

class AuthorizationSuccess : ChatEvent()

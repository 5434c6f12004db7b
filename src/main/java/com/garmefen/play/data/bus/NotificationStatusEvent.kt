/*
 * A UIEvent carrying a mutable boolean notification status flag.
 */
package com.garmefen.play.data.bus

class NotificationStatusEvent(var status: Boolean) : UIEvent()

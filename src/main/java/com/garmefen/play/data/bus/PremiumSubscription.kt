/*
 * A UIEvent reporting whether a premium subscription is active.
 */
package com.garmefen.play.data.bus

class PremiumSubscription(val subscribed: Boolean) : UIEvent()

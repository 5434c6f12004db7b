/*
 * An empty UIEvent subclass; receivers match on its type only.
 */
package com.garmefen.play.data.bus

class HideSubscriptionDialogEvent : UIEvent()

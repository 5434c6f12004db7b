/*
 * A UIEvent carrying any RealmObject that the receiver should share.
 */
package com.garmefen.play.data.bus

import io.realm.RealmObject

class ShareEvent(val realmObject: RealmObject): UIEvent()

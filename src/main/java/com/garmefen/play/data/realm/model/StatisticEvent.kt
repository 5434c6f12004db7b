/*
 * Stores one analytics event as a Realm object, with type, name and timestamp marked required and
 * the other fields optional context for the event. The three-argument constructor fills in name,
 * station and type and stamps the current UTC time, while the empty constructor leaves every field
 * unset. The isSent flag starts false, and toString renders most fields as an indented,
 * one-per-line block for logging.
 */
package com.garmefen.play.data.realm.model

import com.garmefen.play.ui.DateUtil

import io.realm.RealmObject
import io.realm.annotations.RealmClass
import io.realm.annotations.Required

import java.io.Serializable
import java.util.Date

@RealmClass
open class StatisticEvent : RealmObject, Serializable {
    @Required
    var type: String? = null
    var value: String? = null
    @Required
    var name: String? = null
    @Required
    var timestamp: Date? = null
    var isSent: Boolean = false

    var stationId: String? = null
    var streamId: String? = null
    var sourceType: String? = null
    var url: String? = null
    var message: String? = null
    var messageDetails: String? = null
    var application: String? = null
    var network: String? = null
    var screen: String? = null
    var itemId: String? = null
    var itemName: String? = null
    var phoneNumber: String? = null
    var referrer: String? = null
    var duration: Long? = null

    constructor() : super()

    /**
     * The timestamp is taken from DateUtil.utcDate at construction time, not when the event is
     * saved or sent.
     */
    constructor(name: String?, stationId: String?, type: String) : super() {
        this.name = name
        this.type = type
        this.stationId = stationId
        timestamp = DateUtil.utcDate
    }

    /**
     * Each line is indented four spaces; isSent, message, messageDetails, network and referrer are
     * left out of the output.
     */
    override fun toString(): String {
        return ("    type: " + type + '\n'
                + "    timestamp: " + timestamp + '\n'
                + "    name: " + name + '\n'
                + "    stationId: " + stationId + '\n'
                + "    streamId: " + streamId + '\n'
                + "    duration: " + duration + '\n'
                + "    sourceType: " + sourceType + '\n'
                + "    url: " + url + '\n'
                + "    screen: " + screen + '\n'
                + "    phoneNumber: " + phoneNumber + '\n'
                + "    application: " + application + '\n'
                + "    itemId: " + itemId + '\n'
                + "    itemName: " + itemName + '\n'
                + "    value: " + value + '\n')
    }

    companion object {
        val TAG: String = StatisticEvent::class.java.simpleName
    }
}

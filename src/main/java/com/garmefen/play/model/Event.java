/*
 * Holds no data of its own. It only groups two nested enums, one for event names and one for
 * screens. Each enum is written to JSON as its string and read back through a case-sensitive
 * lookup that returns null when the text is unknown.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The names and screens of the app's usage events, as the statistics send them.
 */
public class Event {

    /**
     * The name of the event
     */
    public static enum NameEnum {
        /**
         * In both enums each constant's string is the same as its Java name; a new constant needs
         * that string spelled the same way to round-trip.
         */
        ABOUT("ABOUT"),
        ADD_CHANNEL_FAVORITE("ADD_CHANNEL_FAVORITE"),
        ADD_STATION_FAVORITE("ADD_STATION_FAVORITE"),
        APPLICATION("APPLICATION"),
        CALL("CALL"),
        CHANGE_THEME("CHANGE_THEME"),
        CHANNEL("CHANNEL"),
        DELETE_DOWNLOAD("DELETE_DOWNLOAD"),
        DOWNLOAD("DOWNLOAD"),
        DOWNLOADS("DOWNLOADS"),
        EXPLORE("EXPLORE"),
        HOME("HOME"),
        LANGUAGE("LANGUAGE"),
        NOTIFICATIONS("NOTIFICATIONS"),
        PLAYER("PLAYER"),
        PREMIUM("PREMIUM"),
        PRIVACY_POLICY("PRIVACY_POLICY"),
        PROFILE("PROFILE"),
        PURCHASE_PREMIUM("PURCHASE_PREMIUM"),
        PURCHASE_RESULT_CANCELED("PURCHASE_RESULT_CANCELED"),
        PURCHASE_RESULT_FAILED("PURCHASE_RESULT_FAILED"),
        PURCHASE_RESULT_OK("PURCHASE_RESULT_OK"),
        PUSH_OPEN_APP("PUSH_OPEN_APP"),
        RATE_APP("RATE_APP"),
        REMOVE_CHANNEL_FAVORITE("REMOVE_CHANNEL_FAVORITE"),
        REMOVE_STATION_FAVORITE("REMOVE_STATION_FAVORITE"),
        REWARD_POPUP("REWARD_POPUP"),
        SEARCH("SEARCH"),
        SHARE_CHANNEL("SHARE_CHANNEL"),
        SHARE_STATION("SHARE_STATION"),
        SHARE_STREAM("SHARE_STREAM"),
        SMS_AUTH("SMS_AUTH"),
        SMS_AUTH_CANCEL("SMS_AUTH_CANCEL"),
        SMS_AUTH_OK("SMS_AUTH_OK"),
        STATION("STATION"),
        STREAM("STREAM"),
        VERSION("VERSION");

        /**
         * Several texts, such as CHANNEL, PLAYER and SEARCH, appear in both enums, but they are
         * distinct constants of different types and never compare equal.
         */
        private String value;

        NameEnum(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static NameEnum fromValue(String v) {
            // A linear scan over all the name constants; a miss costs one string comparison per
            // constant.
            for (NameEnum b : NameEnum.values()) {
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            // Unknown or null text gives null, so Jackson stores a missing name instead of
            // failing.
            return null;
        }
    }

    /**
     * The screen the event happened on
     */
    public static enum ScreenEnum {
        /**
         * The screen constants are matched and serialized the same way as the names, through
         * toString and fromValue.
         */
        CAROUSEL("CAROUSEL"),
        CHANNEL("CHANNEL"),
        DOWNLOADS("DOWNLOADS"),
        FAVORITE("FAVORITE"),
        PLAYER("PLAYER"),
        PLAYLIST("PLAYLIST"),
        PREMIUM("PREMIUM"),
        RECENT("RECENT"),
        RECOMMENDED("RECOMMENDED"),
        SEARCH("SEARCH"),
        STATION("STATION");

        private String value;

        ScreenEnum(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static ScreenEnum fromValue(String v) {
            for (ScreenEnum b : ScreenEnum.values()) {
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            // Returned for any text that is not an exact, case-sensitive screen string, e.g.
            // "player".
            return null;
        }
    }
}

/*
 * Records one like or dislike as a Jackson bean. The record names the station and the stream, when
 * it happened, and the track metadata as a plain string. The rating is the nested ValueEnum. That
 * enum is written to JSON as its string, and a JSON string is read back through fromValue. All
 * five fields start null. Equality and hashing cover all five fields, so two otherwise identical
 * ratings at different instants are different objects.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Jackson model of a like or dislike of what a station plays.
 */
public class ContentRatingEvent implements Serializable {
    

    /**
     * Null until set; it also stays null after reading JSON whose value is not exactly LIKE or
     * DISLIKE, because fromValue returns null for such input.
     */
    private ValueEnum value = null;
    private String stationId = null;
    private String streamId = null;
    /**
     * Compared by Date.equals, so the millisecond matters for equality and hashing.
     */
    private Date timestamp = null;
    /**
     * Kept as an opaque string; this class neither parses nor checks it.
     */
    private String trackMetadata = null;


    @JsonProperty("value")
    @ApiModelProperty
    public ValueEnum getValue() {
        return value;
    }

    public void setValue(ValueEnum value) {
        this.value = value;
    }

    @JsonProperty("stationId")
    @ApiModelProperty
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @JsonProperty("streamId")
    @ApiModelProperty
    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    @JsonProperty("timestamp")
    @ApiModelProperty
    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @JsonProperty("trackMetadata")
    @ApiModelProperty
    public String getTrackMetadata() {
        return trackMetadata;
    }

    public void setTrackMetadata(String trackMetadata) {
        this.trackMetadata = trackMetadata;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContentRatingEvent contentRatingEvent = (ContentRatingEvent) o;
        return equals(value, contentRatingEvent.value) &&
                equals(stationId, contentRatingEvent.stationId) &&
                equals(streamId, contentRatingEvent.streamId) &&
                equals(timestamp, contentRatingEvent.timestamp) &&
                equals(trackMetadata, contentRatingEvent.trackMetadata);
    }

    @Override
    public int hashCode() {
        // Covers the same five fields as equals; the enum's part of the hash is its identity hash,
        // which is stable within one run.
        return Arrays.hashCode(new Object[]{value, stationId, streamId, timestamp, trackMetadata});
    }

    @Override
    public String toString() {
        return "class ContentRatingEvent {\n" +
            "    value: " + toIndentedString(value) + "\n" + 
            "    stationId: " + toIndentedString(stationId) + "\n" + 
            "    streamId: " + toIndentedString(streamId) + "\n" + 
            "    timestamp: " + toIndentedString(timestamp) + "\n" + 
            "    trackMetadata: " + toIndentedString(trackMetadata) + "\n" + 
            "}";
    }

	/**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // Example: a timestamp prints on one line, so only multi-line values such as nested models
        // change here.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }


    /**
     * The rating
     */
    public static enum ValueEnum {
        /**
         * Each constant's JSON text is the same as its Java name, so name() and toString() agree.
         */
        LIKE("LIKE"),
        DISLIKE("DISLIKE");

        private String value;

        ValueEnum(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            // Marked @JsonValue, so Jackson writes the plain string, e.g. "LIKE", rather than an
            // object.
            return value;
        }

        @JsonCreator
        public static ValueEnum fromValue(String v) {
            // Linear scan in declaration order, with case-sensitive exact matching: "LIKE" gives
            // LIKE, while "like" matches nothing.
            for (ValueEnum b : ValueEnum.values()) {
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            // Reached for unknown text and for null input, because no constant's string equals
            // null; Jackson then stores null rather than failing.
            return null;
        }
    }
}

/*
 * Holds one usage event as ten nullable fields, which Jackson reads and writes through the
 * annotated getters under the names given in each @JsonProperty. Value semantics come from equals
 * and hashCode, which cover the same ten fields in the same order, so two events with identical
 * field values are equal and hash alike. toString prints every field on its own indented line for
 * logging.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Jackson model of a usage event sent to statistics/events.
 */
public class Statistic implements Serializable {
    

    /**
     * Every field starts as null and stays null until set, so an event built in code carries only
     * the fields its caller fills in.
     */
    private String type = null;
    private String name = null;
    private String stationId = null;
    private String streamId = null;
    private String itemId = null;
    private String screen = null;
    private String value = null;
    private String message = null;
    private Long duration = null;
    /**
     * Compared through Date.equals, which looks only at the millisecond instant, so two Date
     * objects for the same moment make equal events.
     */
    private Date timestamp = null;


    @JsonProperty("type")
    @ApiModelProperty
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("name")
    @ApiModelProperty
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    @JsonProperty("itemId")
    @ApiModelProperty
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @JsonProperty("screen")
    @ApiModelProperty
    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    @JsonProperty("value")
    @ApiModelProperty
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @JsonProperty("message")
    @ApiModelProperty
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @JsonProperty("duration")
    @ApiModelProperty
    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @JsonProperty("timestamp")
    @ApiModelProperty
    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means an instance of a subclass is
        // never equal to a plain Statistic, even with the same field values, which keeps equals
        // symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Statistic statistic = (Statistic) o;
        // Each field goes through the null-tolerant static equals below, so two events that both
        // leave a field null still match on it; the chain stops at the first field that differs.
        return equals(type, statistic.type) &&
                equals(name, statistic.name) &&
                equals(stationId, statistic.stationId) &&
                equals(streamId, statistic.streamId) &&
                equals(itemId, statistic.itemId) &&
                equals(screen, statistic.screen) &&
                equals(value, statistic.value) &&
                equals(message, statistic.message) &&
                equals(duration, statistic.duration) &&
                equals(timestamp, statistic.timestamp);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode folds the fields in this order and treats null as 0, which agrees with
        // equals: equal events always hash alike. A field added to one of equals or hashCode must
        // be added to the other as well.
        return Arrays.hashCode(new Object[]{type, name, stationId, streamId, itemId, screen, value, message, duration, timestamp});
    }

    @Override
    public String toString() {
        return "class Statistic {\n" +
            "    type: " + toIndentedString(type) + "\n" + 
            "    name: " + toIndentedString(name) + "\n" + 
            "    stationId: " + toIndentedString(stationId) + "\n" + 
            "    streamId: " + toIndentedString(streamId) + "\n" + 
            "    itemId: " + toIndentedString(itemId) + "\n" + 
            "    screen: " + toIndentedString(screen) + "\n" + 
            "    value: " + toIndentedString(value) + "\n" + 
            "    message: " + toIndentedString(message) + "\n" + 
            "    duration: " + toIndentedString(duration) + "\n" + 
            "    timestamp: " + toIndentedString(timestamp) + "\n" + 
            "}";
    }

	/**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // A null field prints as the word null instead of throwing.
        if (o == null) {
            return "null";
        }
        // Indents the continuation lines of a multi-line value so they sit under its label; for
        // example, a value of two lines, a and b, comes back as a, a line break, four spaces, then
        // b.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        // a == b covers both the same reference and both null; otherwise a null a gives false and
        // a non-null a decides through its own equals, so equals(null, x) is false for any
        // non-null x.
        return a == b || (a != null && a.equals(b));
    }
}

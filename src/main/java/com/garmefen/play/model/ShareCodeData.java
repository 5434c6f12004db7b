/*
 * Holds the target of a share code as three optional identifiers: stream, channel and station.
 * Jackson maps them to properties of the same names. Nothing here requires exactly one of them to
 * be set, so a reader must check each for null. Equality, hashing and the debug string cover all
 * three.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of what a share code points at: a station, a channel or a stream.
 */
public class ShareCodeData implements Serializable {
    

    /**
     * All three start null. An instance with every field null can still be built, and it equals
     * any other such instance.
     */
    private String streamId = null;
    private String channelId = null;
    private String stationId = null;


    @JsonProperty("streamId")
    @ApiModelProperty
    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    @JsonProperty("channelId")
    @ApiModelProperty
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @JsonProperty("stationId")
    @ApiModelProperty
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ShareCodeData shareCodeData = (ShareCodeData) o;
        // Compares all three ids, so two codes naming the same stream but different station ids
        // are unequal.
        return equals(streamId, shareCodeData.streamId) &&
                equals(channelId, shareCodeData.channelId) &&
                equals(stationId, shareCodeData.stationId);
    }

    @Override
    public int hashCode() {
        // Array order affects the hash value but stays consistent with equals, since both use the
        // same three fields.
        return Arrays.hashCode(new Object[]{streamId, channelId, stationId});
    }

    @Override
    public String toString() {
        return "class ShareCodeData {\n" +
            "    streamId: " + toIndentedString(streamId) + "\n" + 
            "    channelId: " + toIndentedString(channelId) + "\n" + 
            "    stationId: " + toIndentedString(stationId) + "\n" + 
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
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}

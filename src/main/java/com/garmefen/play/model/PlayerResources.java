/*
 * Bundles lists of stations, channels and streams into one serializable bean. Jackson maps each
 * list to a JSON array of the same name through the getters. Equality and hashing compare the
 * three lists element by element and in order. toString nests each list's own text, indented by
 * four spaces.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jackson model of a set of stations, channels and streams sent together.
 */
public class PlayerResources implements Serializable {
    

    /**
     * The lists start empty rather than null, so a freshly built object serializes to three empty
     * arrays. A setter can still replace any of them with null.
     */
    private List<Station> stations = new ArrayList<Station>();
    private List<Channel> channels = new ArrayList<Channel>();
    private List<Stream> streams = new ArrayList<Stream>();


    @JsonProperty("stations")
    @ApiModelProperty
    public List<Station> getStations() {
        return stations;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through this object.
     */
    public void setStations(List<Station> stations) {
        this.stations = stations;
    }

    @JsonProperty("channels")
    @ApiModelProperty
    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    @JsonProperty("streams")
    @ApiModelProperty
    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlayerResources playerResources = (PlayerResources) o;
        // List equality depends on order, so the same stations in a different order make the
        // objects unequal.
        return equals(stations, playerResources.stations) &&
                equals(channels, playerResources.channels) &&
                equals(streams, playerResources.streams);
    }

    @Override
    public int hashCode() {
        // Combines the hash of each list, so equal objects hash alike. Changing a list after this
        // object is stored in a hash set changes its hash.
        return Arrays.hashCode(new Object[]{stations, channels, streams});
    }

    @Override
    public String toString() {
        return "class PlayerResources {\n" +
            "    stations: " + toIndentedString(stations) + "\n" + 
            "    channels: " + toIndentedString(channels) + "\n" + 
            "    streams: " + toIndentedString(streams) + "\n" + 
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

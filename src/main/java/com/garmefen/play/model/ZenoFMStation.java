/*
 * Holds a podcast's station: a key, a name and an apps object, plus a link back to the owning
 * podcast. Jackson writes the forward link to apps with this station as the managed side, and
 * skips the back link to the podcast so that serializing the pair does not loop. equals, hashCode
 * and toString use only key, name and apps.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of the station of a podcast, with its store links.
 */
public class ZenoFMStation implements Serializable {
    /**
     * Back reference to the podcast this station belongs to; not written to JSON and left out of
     * equals and hashCode.
     */
    @JsonBackReference("zenoFMStationZenoFMPodcast")
    private ZenoFMPodcast zenoFMStationZenoFMPodcast;

    private String key = null;
    private String name = null;
    /**
     * The managed side of the reference named zenoFMAppsZenoFMStation: Jackson writes apps
     * normally and, when reading, passes this station to the back-reference property of that name
     * on the apps object.
     */
    @JsonManagedReference("zenoFMAppsZenoFMStation")
    private ZenoFMApps apps = null;


    @JsonProperty("key")
    @ApiModelProperty
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("name")
    @ApiModelProperty
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("apps")
    @ApiModelProperty
    public ZenoFMApps getApps() {
        return apps;
    }

    public void setApps(ZenoFMApps apps) {
        this.apps = apps;
    }

    public ZenoFMPodcast getZenoFMStationZenoFMPodcast() {
        return zenoFMStationZenoFMPodcast;
    }

    public void setZenoFMStationZenoFMPodcast(ZenoFMPodcast zenoFMPodcast) {
        this.zenoFMStationZenoFMPodcast = zenoFMPodcast;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ZenoFMStation zenoFMStation = (ZenoFMStation) o;
        return equals(key, zenoFMStation.key) &&
                equals(name, zenoFMStation.name) &&
                equals(apps, zenoFMStation.apps);
    }

    @Override
    public int hashCode() {
        // Leaving the podcast out keeps the hash independent of the owner, so a station's hash
        // stays the same when it is attached to a podcast.
        return Arrays.hashCode(new Object[]{key, name, apps});
    }

    @Override
    public String toString() {
        return "class ZenoFMStation {\n" +
            "    key: " + toIndentedString(key) + "\n" + 
            "    name: " + toIndentedString(name) + "\n" + 
            "    apps: " + toIndentedString(apps) + "\n" + 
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

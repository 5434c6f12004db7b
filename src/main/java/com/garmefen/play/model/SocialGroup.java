/*
 * Links a station to one page on a social network through a network name and a URL. Both are plain
 * strings that Jackson maps to network and url. Equality, hashing and the debug string use both
 * fields.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of a station's page on a social network.
 */
public class SocialGroup implements Serializable {
    

    /**
     * network is free text rather than an enum, so equals compares its case and spelling exactly.
     */
    private String network = null;
    private String url = null;


    @JsonProperty("network")
    @ApiModelProperty
    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    @JsonProperty("url")
    @ApiModelProperty
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SocialGroup socialGroup = (SocialGroup) o;
        // Both fields must match, so the same URL under a different network label is a different
        // group.
        return equals(network, socialGroup.network) &&
                equals(url, socialGroup.url);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{network, url});
    }

    @Override
    public String toString() {
        return "class SocialGroup {\n" +
            "    network: " + toIndentedString(network) + "\n" + 
            "    url: " + toIndentedString(url) + "\n" + 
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

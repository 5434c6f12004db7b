/*
 * Represents one social-network post by a station as a network name, the post text and a
 * timestamp. Jackson serializes it through the annotated getters. Equality and hashing take all
 * three fields, so two posts with the same text but different dates differ.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Jackson model of a news item a station posted on a social network.
 */
public class SocialNews implements Serializable {
    

    private String network = null;
    private String text = null;
    /**
     * java.util.Date is mutable, and the getter hands out this same object. Changing it afterwards
     * changes this post and its hash.
     */
    private Date date = null;


    @JsonProperty("network")
    @ApiModelProperty
    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    @JsonProperty("text")
    @ApiModelProperty
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @JsonProperty("date")
    @ApiModelProperty
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SocialNews socialNews = (SocialNews) o;
        // Date.equals compares millisecond timestamps, so two dates match only when they agree to
        // the millisecond.
        return equals(network, socialNews.network) &&
                equals(text, socialNews.text) &&
                equals(date, socialNews.date);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{network, text, date});
    }

    @Override
    public String toString() {
        // The date prints through Date.toString, which uses the JVM's default time zone.
        return "class SocialNews {\n" +
            "    network: " + toIndentedString(network) + "\n" + 
            "    text: " + toIndentedString(text) + "\n" + 
            "    date: " + toIndentedString(date) + "\n" + 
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

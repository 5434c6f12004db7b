/*
 * Holds a station's logo and poster as two strings in a mutable Jackson bean. Its equals, hashCode
 * and toString work over both fields.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of the images of a station: its logo and its poster.
 */
public class Images implements Serializable {
    

    /**
     * Kept as plain strings; nothing here checks their form, and either one may be null.
     */
    private String logo = null;
    private String poster = null;


    @JsonProperty("logo")
    @ApiModelProperty
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @JsonProperty("poster")
    @ApiModelProperty
    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Images images = (Images) o;
        return equals(logo, images.logo) &&
                equals(poster, images.poster);
    }

    @Override
    public int hashCode() {
        // Follows equals, so two Images with the same logo and poster hash the same.
        return Arrays.hashCode(new Object[]{logo, poster});
    }

    @Override
    public String toString() {
        return "class Images {\n" +
            "    logo: " + toIndentedString(logo) + "\n" + 
            "    poster: " + toIndentedString(poster) + "\n" + 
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
        // Turns null into the text "null" and pushes each later line of a value four spaces right.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        // Lets a null logo or poster match another null without throwing.
        return a == b || (a != null && a.equals(b));
    }
}

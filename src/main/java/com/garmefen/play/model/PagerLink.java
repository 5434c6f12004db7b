/*
 * Holds the image address and target address of one pager banner in a mutable bean. Jackson reads
 * and writes the bean through the annotated getters. Equality, hashing and the multi-line debug
 * string are all built from the same two fields.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of one banner of a pager: its image and the link it opens.
 */
public class PagerLink implements Serializable {
    

    /**
     * Both fields start null and stay null until a setter or Jackson fills them. equals, hashCode
     * and toString all handle null as an ordinary value.
     */
    private String imageUrl = null;
    private String targetUrl = null;


    @JsonProperty("imageUrl")
    @ApiModelProperty
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonProperty("targetUrl")
    @ApiModelProperty
    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PagerLink pagerLink = (PagerLink) o;
        // Two links are equal only when both addresses match, and two nulls count as a match.
        return equals(imageUrl, pagerLink.imageUrl) &&
                equals(targetUrl, pagerLink.targetUrl);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{imageUrl, targetUrl});
    }

    @Override
    public String toString() {
        return "class PagerLink {\n" +
            "    imageUrl: " + toIndentedString(imageUrl) + "\n" + 
            "    targetUrl: " + toIndentedString(targetUrl) + "\n" + 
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

    /**
     * Equality that tolerates null. It returns true for the same reference, including both null.
     * It returns false when only a is null, and otherwise defers to a.equals(b).
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}

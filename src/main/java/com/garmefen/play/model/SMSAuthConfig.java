/*
 * Carries three optional settings for the SMS sign-in prompt: a skip count, a hard-stop flag and a
 * display-after value. They use boxed types, so an absent JSON property stays null instead of
 * becoming zero or false. Jackson reads and writes them through the annotated getters. Equality,
 * hashing and toString cover all three.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of the settings of the SMS sign-in prompt.
 */
public class SMSAuthConfig implements Serializable {
    

    /**
     * Boxed Integer and Boolean let null mean the value was not sent. Unboxing a missing value
     * into int or boolean throws NullPointerException.
     */
    private Integer skippableCount = null;
    private Boolean hardStop = null;
    private Integer displayAfter = null;


    @JsonProperty("skippableCount")
    @ApiModelProperty
    public Integer getSkippableCount() {
        return skippableCount;
    }

    public void setSkippableCount(Integer skippableCount) {
        this.skippableCount = skippableCount;
    }

    @JsonProperty("hardStop")
    @ApiModelProperty
    public Boolean getHardStop() {
        return hardStop;
    }

    public void setHardStop(Boolean hardStop) {
        this.hardStop = hardStop;
    }

    @JsonProperty("displayAfter")
    @ApiModelProperty
    public Integer getDisplayAfter() {
        return displayAfter;
    }

    public void setDisplayAfter(Integer displayAfter) {
        this.displayAfter = displayAfter;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SMSAuthConfig sMSAuthConfig = (SMSAuthConfig) o;
        // Uses the null-aware helper, so a null hardStop equals only another null and never false.
        return equals(skippableCount, sMSAuthConfig.skippableCount) &&
                equals(hardStop, sMSAuthConfig.hardStop) &&
                equals(displayAfter, sMSAuthConfig.displayAfter);
    }

    @Override
    public int hashCode() {
        // Hashes all three values; Arrays.hashCode counts a null element as 0.
        return Arrays.hashCode(new Object[]{skippableCount, hardStop, displayAfter});
    }

    @Override
    public String toString() {
        return "class SMSAuthConfig {\n" +
            "    skippableCount: " + toIndentedString(skippableCount) + "\n" + 
            "    hardStop: " + toIndentedString(hardStop) + "\n" + 
            "    displayAfter: " + toIndentedString(displayAfter) + "\n" + 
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

/*
 * Holds a call request as a mutable Jackson bean: the string id of the station and the number to
 * dial. Equality, hashing and printing all use both fields.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of a call to a station: the station and the number to call.
 */
public class CtlCallContext implements Serializable {
    

    private String stationId = null;
    /**
     * A String rather than a number, so leading zeros and characters such as '+' or spaces pass
     * through unchanged.
     */
    private String number = null;


    @JsonProperty("stationId")
    @ApiModelProperty
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @JsonProperty("number")
    @ApiModelProperty
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            // Any object whose class is not exactly CtlCallContext, including a subclass, compares
            // unequal.
            return false;
        }
        CtlCallContext ctlCallContext = (CtlCallContext) o;
        return equals(stationId, ctlCallContext.stationId) &&
                equals(number, ctlCallContext.number);
    }

    @Override
    public int hashCode() {
        // Hashes the two fields that equals compares, so equal contexts always land in the same
        // hash bucket.
        return Arrays.hashCode(new Object[]{stationId, number});
    }

    @Override
    public String toString() {
        return "class CtlCallContext {\n" +
            "    stationId: " + toIndentedString(stationId) + "\n" + 
            "    number: " + toIndentedString(number) + "\n" + 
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
        // Both fields are strings, so this only changes a value that itself holds a newline.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        // Returns true for two nulls or the same reference, otherwise whatever a.equals(b) says;
        // the result is false when a is null and b is not.
        return a == b || (a != null && a.equals(b));
    }
}

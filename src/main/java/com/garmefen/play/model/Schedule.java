/*
 * Serializable bean holding only a station identifier, which Jackson maps to the stationId
 * property. Equality, the hash and the debug string all depend on that one value.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of a station's schedule.
 */
public class Schedule implements Serializable {
    

    /**
     * Null until set, and two schedules with null ids compare equal.
     */
    private String stationId = null;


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
        Schedule schedule = (Schedule) o;
        return equals(stationId, schedule.stationId);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode over one element gives 31 plus the id's hash, or exactly 31 when the id
        // is null.
        return Arrays.hashCode(new Object[]{stationId});
    }

    @Override
    public String toString() {
        return "class Schedule {\n" +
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

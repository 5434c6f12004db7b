/*
 * Pairs a reaction value with how many times it was given. Both fields are nullable and bound to
 * JSON as value and count, and equals and hashCode cover both through the null-tolerant helper, so
 * two reactions match only when value and count both agree.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of the count of one reaction to a stream.
 */
public class StreamReaction implements Serializable {
    

    private String value = null;
    /**
     * A Long wrapper, so null means no count was supplied, which is distinct from zero.
     */
    private Long count = null;


    @JsonProperty("value")
    @ApiModelProperty
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @JsonProperty("count")
    @ApiModelProperty
    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StreamReaction streamReaction = (StreamReaction) o;
        // Two reactions with the same value but different counts are unequal, so a set of these
        // objects will not merge them by value alone.
        return equals(value, streamReaction.value) &&
                equals(count, streamReaction.count);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{value, count});
    }

    @Override
    public String toString() {
        return "class StreamReaction {\n" +
            "    value: " + toIndentedString(value) + "\n" + 
            "    count: " + toIndentedString(count) + "\n" + 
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

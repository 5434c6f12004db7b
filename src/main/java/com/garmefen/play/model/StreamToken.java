/*
 * Carries one token for stream access: how it is passed (type), and the name and value to pass.
 * Jackson binds the three fields by the names on the getters and maps type through the nested
 * enum, whose fromValue returns null for any string other than QUERY. equals, hashCode and
 * toString cover the same three fields.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of a token that gives access to a stream.
 */
public class StreamToken implements Serializable {
    

    /**
     * Null both when unset and when the JSON held an unsupported transport, since fromValue gives
     * the caller no way to tell those cases apart.
     */
    private TypeEnum type = null;
    private String name = null;
    private String value = null;


    @JsonProperty("type")
    @ApiModelProperty
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    @JsonProperty("name")
    @ApiModelProperty
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("value")
    @ApiModelProperty
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StreamToken streamToken = (StreamToken) o;
        // type is compared by enum identity; name and value are compared by String.equals, so
        // matching is case-sensitive.
        return equals(type, streamToken.type) &&
                equals(name, streamToken.name) &&
                equals(value, streamToken.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{type, name, value});
    }

    @Override
    public String toString() {
        return "class StreamToken {\n" +
            "    type: " + toIndentedString(type) + "\n" + 
            "    name: " + toIndentedString(name) + "\n" + 
            "    value: " + toIndentedString(value) + "\n" + 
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


    /**
     * How the token is passed: QUERY adds name=value to the stream URL
     */
    public static enum TypeEnum {
        /**
         * The only constant; its JSON text is exactly QUERY.
         */
        QUERY("QUERY");

        private String value;

        TypeEnum(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * Jackson calls this for the type property. With a single constant, only the exact string
         * QUERY gives a non-null result; for example, query or Query yields null.
         */
        @JsonCreator
        public static TypeEnum fromValue(String v) {
            for (TypeEnum b : TypeEnum.values()) {
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            return null;
        }
    }
}

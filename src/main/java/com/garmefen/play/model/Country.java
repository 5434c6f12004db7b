/*
 * Holds a country as a mutable Jackson bean with two strings: the ISO code and the name. Its
 * equals, hashCode and toString are value-based over both.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of a country: its ISO code and its name.
 */
public class Country implements Serializable {
    

    /**
     * Stored as given; nothing here checks its length or letter case, so "de" and "DE" are
     * different countries to equals.
     */
    private String iso = null;
    private String name = null;


    @JsonProperty("iso")
    @ApiModelProperty
    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    @JsonProperty("name")
    @ApiModelProperty
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so no subclass of Country is ever equal to a Country.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Country country = (Country) o;
        return equals(iso, country.iso) &&
                equals(name, country.name);
    }

    @Override
    public int hashCode() {
        // Hashes iso and name together, matching what equals compares.
        return Arrays.hashCode(new Object[]{iso, name});
    }

    @Override
    public String toString() {
        return "class Country {\n" +
            "    iso: " + toIndentedString(iso) + "\n" + 
            "    name: " + toIndentedString(name) + "\n" + 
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
        // Indents every line after the first by four spaces, so nested text lines up under its
        // field label.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        // Treats two nulls as equal, so two countries with both fields unset are equal.
        return a == b || (a != null && a.equals(b));
    }
}

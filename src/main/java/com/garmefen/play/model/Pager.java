/*
 * Holds the ordered list of links of a pager as a Jackson bean. The equals and hashCode methods
 * compare and hash that list element by element. The toString method prints the list through the
 * links' own toString.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jackson model of a pager: the links of a row of banners.
 */
public class Pager implements Serializable {
    

    /**
     * Starts as an empty list rather than null, so a new pager's links can be read and added to at
     * once; setLinks(null) still makes the field null.
     */
    private List<PagerLink> links = new ArrayList<PagerLink>();


    @JsonProperty("links")
    @ApiModelProperty
    public List<PagerLink> getLinks() {
        return links;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show up in this
     * pager.
     */
    public void setLinks(List<PagerLink> links) {
        this.links = links;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Pager pager = (Pager) o;
        // List equality checks size and then each pair of elements in order, so the same links in
        // another order are not equal.
        return equals(links, pager.links);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{links});
    }

    @Override
    public String toString() {
        return "class Pager {\n" +
            "    links: " + toIndentedString(links) + "\n" + 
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
        // Example: a list prints as "[a, b]" through each element's toString, and every newline
        // inside it gets four more spaces, so nested links stay under the links label.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}

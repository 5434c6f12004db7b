/*
 * Holds one search response in three parts: an ordered list of entity references, a
 * PlayerResources bundle, and an optional block of popular results for a country. The bundle
 * carries the stations, channels and streams that the references may point to. The nested
 * PopularCountryResults pairs a Country with its own reference list and follows the same bean
 * pattern. Jackson maps each part through the annotated getters. Equality, hashing and the
 * indented debug string descend into the nested objects, so their own equals and toString decide
 * the outcome.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jackson model of a search result: references to the found entities and the entities themselves.
 */
public class SearchResults implements Serializable {
    

    /**
     * The list starts empty, so an unfilled response serializes as an empty array. resources and
     * popularCountryResults start null, and Jackson's default settings write them as null.
     */
    private List<EntityRef> results = new ArrayList<EntityRef>();
    private PlayerResources resources = null;
    private PopularCountryResults popularCountryResults = null;


    @JsonProperty("results")
    @ApiModelProperty
    public List<EntityRef> getResults() {
        return results;
    }

    public void setResults(List<EntityRef> results) {
        this.results = results;
    }

    @JsonProperty("resources")
    @ApiModelProperty
    public PlayerResources getResources() {
        return resources;
    }

    public void setResources(PlayerResources resources) {
        this.resources = resources;
    }

    @JsonProperty("popularCountryResults")
    @ApiModelProperty
    public PopularCountryResults getPopularCountryResults() {
        return popularCountryResults;
    }

    public void setPopularCountryResults(PopularCountryResults popularCountryResults) {
        this.popularCountryResults = popularCountryResults;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SearchResults searchResults = (SearchResults) o;
        // resources is compared through PlayerResources.equals, which checks its three lists in
        // order.
        return equals(results, searchResults.results) &&
                equals(resources, searchResults.resources) &&
                equals(popularCountryResults, searchResults.popularCountryResults);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{results, resources, popularCountryResults});
    }

    @Override
    public String toString() {
        // Nested values print their own multi-line text, and toIndentedString shifts their inner
        // lines by four spaces so they sit under their labels.
        return "class SearchResults {\n" +
            "    results: " + toIndentedString(results) + "\n" + 
            "    resources: " + toIndentedString(resources) + "\n" + 
            "    popularCountryResults: " + toIndentedString(popularCountryResults) + "\n" + 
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
     * The popular results of the user's country.
     */
    public static class PopularCountryResults implements Serializable {


        /**
         * The two parts are independent: a country may come with an empty list, or results with a
         * null country.
         */
        private Country country = null;
        private List<EntityRef> results = new ArrayList<EntityRef>();


        @JsonProperty("country")
        @ApiModelProperty
        public Country getCountry() {
            return country;
        }

        public void setCountry(Country country) {
            this.country = country;
        }

        @JsonProperty("results")
        @ApiModelProperty
        public List<EntityRef> getResults() {
            return results;
        }

        public void setResults(List<EntityRef> results) {
            this.results = results;
        }

        @Override
        public boolean equals(java.lang.Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            PopularCountryResults popularCountryResults = (PopularCountryResults) o;
            // The two-argument equals here resolves to the nested class's own static helper, which
            // behaves like the outer one.
            return equals(country, popularCountryResults.country) &&
                    equals(results, popularCountryResults.results);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{country, results});
        }

        @Override
        public String toString() {
            return "class PopularCountryResults {\n" +
                "    country: " + toIndentedString(country) + "\n" + 
                "    results: " + toIndentedString(results) + "\n" + 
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
}

/*
 * Describes a search request: a free-text query, a result limit, the fields to search, and filters
 * that map a key to a list of allowed values. Jackson uses the plain getters and setters. The
 * chaining methods set the limit or append to the field list and filter map, so a request can be
 * built in one expression. Equality, hashing and toString cover all four values.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jackson model of the parameters of a station or podcast search.
 */
public class SearchParams implements Serializable {
    

    private String query = null;
    /**
     * Null means no limit was given. The bean applies no range check, so zero or negative values
     * pass through as set.
     */
    private Integer maxResults = null;
    /**
     * These start empty so the add and put builders can append at once. Replacing either with null
     * through a setter makes the matching builder throw NullPointerException.
     */
    private List<String> searchFields = new ArrayList<String>();
    private Map<String, List<String>> filters = new HashMap<String, List<String>>();


    @JsonProperty("query")
    @ApiModelProperty
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @JsonProperty("maxResults")
    @ApiModelProperty
    public Integer getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }

    @JsonProperty("searchFields")
    @ApiModelProperty
    public List<String> getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(List<String> searchFields) {
        this.searchFields = searchFields;
    }

    @JsonProperty("filters")
    @ApiModelProperty
    public Map<String, List<String>> getFilters() {
        return filters;
    }

    public void setFilters(Map<String, List<String>> filters) {
        this.filters = filters;
    }

    /**
     * Same effect as setMaxResults but returns this for chaining, e.g. new
     * SearchParams().maxResults(10).addSearchFieldsItem("name").
     */
    public SearchParams maxResults(Integer maxResults) {
        this.maxResults = maxResults;
        return this;
    }

    public SearchParams addSearchFieldsItem(String searchFieldsItem) {
        // Appends without checking for duplicates, so adding the same field twice lists it twice.
        this.searchFields.add(searchFieldsItem);
        return this;
    }

    public SearchParams putFiltersItem(String key, List<String> filtersItem) {
        // Map.put replaces any list already stored under the key rather than merging. Putting
        // "genre" twice keeps only the second list.
        this.filters.put(key, filtersItem);
        return this;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SearchParams searchParams = (SearchParams) o;
        // Map equality ignores key order, but the searchFields list is compared in order.
        return equals(query, searchParams.query) &&
                equals(maxResults, searchParams.maxResults) &&
                equals(searchFields, searchParams.searchFields) &&
                equals(filters, searchParams.filters);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{query, maxResults, searchFields, filters});
    }

    @Override
    public String toString() {
        return "class SearchParams {\n" +
            "    query: " + toIndentedString(query) + "\n" + 
            "    maxResults: " + toIndentedString(maxResults) + "\n" + 
            "    searchFields: " + toIndentedString(searchFields) + "\n" + 
            "    filters: " + toIndentedString(filters) + "\n" + 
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

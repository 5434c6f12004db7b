/*
 * Describes a podcast for JSON exchange: key, title, image, description, a list of categories,
 * language, a readable URL, whether it has an episode, and its station. The station is the managed
 * side of a Jackson reference pair. It is written out with the podcast, and on reading, Jackson
 * links the station's back-reference of the same name to this podcast. categories starts as an
 * empty list and hasEpisode as false, while the other fields start as null. equals, hashCode and
 * toString all include the station and call the station's own methods for it.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZenoFMPodcast implements Serializable {
    

    private String key = null;
    private String title = null;
    private String image = null;
    private String description = null;
    /**
     * Starts empty, so a fresh podcast has no categories rather than null, but the setter accepts
     * null and replaces the list with the caller's own instance.
     */
    private List<String> categories = new ArrayList<String>();
    private String language = null;
    private String prettyUrl = null;
    /**
     * Boxed with a false default; JSON that omits the field leaves it false, while an explicit
     * null stores null.
     */
    private Boolean hasEpisode = false;

    /**
     * Unlike a back-reference, this side is serialized and counts in equals and hashCode, so two
     * podcasts are equal only if their stations are.
     */
    @JsonManagedReference("zenoFMStationZenoFMPodcast")
    private ZenoFMStation station = null;


    @JsonProperty("key")
    @ApiModelProperty
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @JsonProperty("title")
    @ApiModelProperty
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("image")
    @ApiModelProperty
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @JsonProperty("description")
    @ApiModelProperty
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("categories")
    @ApiModelProperty
    public List<String> getCategories() {
        // Returns the live list, so adding a category through it changes this podcast's equality
        // and hash.
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    @JsonProperty("language")
    @ApiModelProperty
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @JsonProperty("prettyUrl")
    @ApiModelProperty
    public String getPrettyUrl() {
        return prettyUrl;
    }

    public void setPrettyUrl(String prettyUrl) {
        this.prettyUrl = prettyUrl;
    }

    @JsonProperty("hasEpisode")
    @ApiModelProperty
    public Boolean getHasEpisode() {
        return hasEpisode;
    }

    public void setHasEpisode(Boolean hasEpisode) {
        this.hasEpisode = hasEpisode;
    }

    @JsonProperty("station")
    @ApiModelProperty
    public ZenoFMStation getStation() {
        return station;
    }

    public void setStation(ZenoFMStation station) {
        this.station = station;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ZenoFMPodcast zenoFMPodcast = (ZenoFMPodcast) o;
        // Categories compare with List.equals, which checks elements in order, so [news, talk] and
        // [talk, news] differ; station equality is whatever ZenoFMStation.equals decides.
        return equals(key, zenoFMPodcast.key) &&
                equals(title, zenoFMPodcast.title) &&
                equals(image, zenoFMPodcast.image) &&
                equals(description, zenoFMPodcast.description) &&
                equals(categories, zenoFMPodcast.categories) &&
                equals(language, zenoFMPodcast.language) &&
                equals(prettyUrl, zenoFMPodcast.prettyUrl) &&
                equals(hasEpisode, zenoFMPodcast.hasEpisode) &&
                equals(station, zenoFMPodcast.station);
    }

    @Override
    public int hashCode() {
        // Any change to the station or the category list changes this hash, since both are hashed
        // through their own hashCode.
        return Arrays.hashCode(new Object[]{key, title, image, description, categories, language, prettyUrl, hasEpisode, station});
    }

    @Override
    public String toString() {
        // Any multi-line text from the station or the category list is shifted four spaces by
        // toIndentedString.
        return "class ZenoFMPodcast {\n" +
            "    key: " + toIndentedString(key) + "\n" + 
            "    title: " + toIndentedString(title) + "\n" + 
            "    image: " + toIndentedString(image) + "\n" + 
            "    description: " + toIndentedString(description) + "\n" + 
            "    categories: " + toIndentedString(categories) + "\n" + 
            "    language: " + toIndentedString(language) + "\n" + 
            "    prettyUrl: " + toIndentedString(prettyUrl) + "\n" + 
            "    hasEpisode: " + toIndentedString(hasEpisode) + "\n" + 
            "    station: " + toIndentedString(station) + "\n" + 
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

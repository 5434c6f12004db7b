/*
 * Holds one station entry's identifiers, name, place, description, counters, link, flags and
 * ranking number, mapped to snake_case JSON keys through Gson's @SerializedName. Each field has a
 * getter, a bean setter and a fluent method that returns this for chaining. The exclusive flag
 * starts false, and all other fields start null. equals and hashCode use all fourteen fields, and
 * toString prints them one per line with nested line breaks indented.
 */
package com.garmefen.play.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * AlgoliaStation
 */
public class AlgoliaStation implements Serializable {
    /**
     * Fixed serialization id, so adding fields does not change it.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("objectID")
    private String objectID = null;

    /**
     * Stored under the key audio_video; the text is kept without checking it against any set.
     */
    @SerializedName("audio_video")
    private String audioVideo = null;

    @SerializedName("country")
    private String country = null;

    @SerializedName("content_type")
    private String contentType = null;

    /**
     * The Java field keeps the underscore spelling, so its accessors are getStation_name and
     * setStation_name. The JSON key and the toString label both read station_name.
     */
    @SerializedName("station_name")
    private String station_name = null;

    @SerializedName("language")
    private String language = null;

    @SerializedName("city")
    private String city = null;

    @SerializedName("description")
    private String description = null;

    /**
     * Boxed Long, so a missing count stays null and differs from 0.
     */
    @SerializedName("sessions")
    private Long sessions = null;

    @SerializedName("pretty_url")
    private String prettyUrl = null;

    /**
     * Defaults to false rather than null. When Gson builds the object through its no-argument
     * constructor, an input without an "exclusive" key leaves it false.
     */
    @SerializedName("exclusive")
    private Boolean exclusive = false;

    @SerializedName("default_relay")
    private String defaultRelay = null;

    /**
     * Integer, unlike the Long counters nearby, so values above Integer.MAX_VALUE cannot be held.
     */
    @SerializedName("podcasts")
    private Integer podcasts = null;

    @SerializedName("recommended_index")
    private Long recommendedIndex = null;

    /**
     * Assigns and returns this, allowing chains like new
     * AlgoliaStation().objectID("x").country("y").
     */
    public AlgoliaStation objectID(String objectID) {
        this.objectID = objectID;
        return this;
    }

    /**
     * Get objectID
     *
     * @return objectID
     **/
    @ApiModelProperty(value = "")

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public AlgoliaStation audioVideo(String audioVideo) {
        this.audioVideo = audioVideo;
        return this;
    }

    /**
     * Get audioVideo
     *
     * @return audioVideo
     **/
    @ApiModelProperty(value = "")

    public String getAudioVideo() {
        return audioVideo;
    }

    public void setAudioVideo(String audioVideo) {
        this.audioVideo = audioVideo;
    }

    public AlgoliaStation country(String country) {
        this.country = country;
        return this;
    }

    /**
     * Get country
     *
     * @return country
     **/
    @ApiModelProperty(value = "")

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public AlgoliaStation contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /**
     * Get contentType
     *
     * @return contentType
     **/
    @ApiModelProperty(value = "")

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Fluent method named after the field with its underscore, matching the accessors below.
     */
    public AlgoliaStation station_name(String station_name) {
        this.station_name = station_name;
        return this;
    }

    /**
     * Get station_name
     *
     * @return station_name
     **/
    @ApiModelProperty(value = "station_name")

    public String getStation_name() {
        return station_name;
    }

    @ApiModelProperty(value = "station_name")
    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public AlgoliaStation language(String language) {
        this.language = language;
        return this;
    }

    /**
     * Get language
     *
     * @return language
     **/
    @ApiModelProperty(value = "")

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public AlgoliaStation city(String city) {
        this.city = city;
        return this;
    }

    /**
     * Get city
     *
     * @return city
     **/
    @ApiModelProperty(value = "")

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public AlgoliaStation description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Get description
     *
     * @return description
     **/
    @ApiModelProperty(value = "")

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Assigns without range checks; negative or null counts are stored as given.
     */
    public AlgoliaStation sessions(Long sessions) {
        this.sessions = sessions;
        return this;
    }

    /**
     * Get sessions
     *
     * @return sessions
     **/
    @ApiModelProperty(value = "")

    public Long getSessions() {
        return sessions;
    }

    public void setSessions(Long sessions) {
        this.sessions = sessions;
    }

    public AlgoliaStation prettyUrl(String prettyUrl) {
        this.prettyUrl = prettyUrl;
        return this;
    }

    /**
     * Get prettyUrl
     *
     * @return prettyUrl
     **/
    @ApiModelProperty(value = "")

    public String getPrettyUrl() {
        return prettyUrl;
    }

    public void setPrettyUrl(String prettyUrl) {
        this.prettyUrl = prettyUrl;
    }

    /**
     * Accepts null, which replaces the false default, so getExclusive can then return null.
     */
    public AlgoliaStation exclusive(Boolean exclusive) {
        this.exclusive = exclusive;
        return this;
    }

    /**
     * Get exclusive
     *
     * @return exclusive
     **/
    @ApiModelProperty(value = "")

    public Boolean getExclusive() {
        return exclusive;
    }

    public void setExclusive(Boolean exclusive) {
        this.exclusive = exclusive;
    }

    public AlgoliaStation defaultRelay(String defaultRelay) {
        this.defaultRelay = defaultRelay;
        return this;
    }

    /**
     * Get defaultRelay
     *
     * @return defaultRelay
     **/
    @ApiModelProperty(value = "")

    public String getDefaultRelay() {
        return defaultRelay;
    }

    public void setDefaultRelay(String defaultRelay) {
        this.defaultRelay = defaultRelay;
    }

    /**
     * Stores the count as given; null clears it.
     */
    public AlgoliaStation podcasts(Integer podcasts) {
        this.podcasts = podcasts;
        return this;
    }

    /**
     * Get podcasts
     *
     * @return podcasts
     **/
    @ApiModelProperty(value = "")

    public Integer getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(Integer podcasts) {
        this.podcasts = podcasts;
    }

    public AlgoliaStation recommendedIndex(Long recommendedIndex) {
        this.recommendedIndex = recommendedIndex;
        return this;
    }

    /**
     * Get recommendedIndex
     *
     * @return recommendedIndex
     **/
    @ApiModelProperty(value = "")

    public Long getRecommendedIndex() {
        return recommendedIndex;
    }

    public void setRecommendedIndex(Long recommendedIndex) {
        this.recommendedIndex = recommendedIndex;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        // Same instance is equal without any field work.
        if (this == o) {
            return true;
        }
        // Exact class check, so subclasses never compare equal to this type.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AlgoliaStation algoliaStation = (AlgoliaStation) o;
        // Null-safe, field-by-field comparison: two records match only if all fourteen values
        // match. For example, exclusive false versus null makes them unequal.
        return Objects.equals(this.objectID, algoliaStation.objectID) &&
                Objects.equals(this.audioVideo, algoliaStation.audioVideo) &&
                Objects.equals(this.country, algoliaStation.country) &&
                Objects.equals(this.contentType, algoliaStation.contentType) &&
                Objects.equals(this.station_name, algoliaStation.station_name) &&
                Objects.equals(this.language, algoliaStation.language) &&
                Objects.equals(this.city, algoliaStation.city) &&
                Objects.equals(this.description, algoliaStation.description) &&
                Objects.equals(this.sessions, algoliaStation.sessions) &&
                Objects.equals(this.prettyUrl, algoliaStation.prettyUrl) &&
                Objects.equals(this.exclusive, algoliaStation.exclusive) &&
                Objects.equals(this.defaultRelay, algoliaStation.defaultRelay) &&
                Objects.equals(this.podcasts, algoliaStation.podcasts) &&
                Objects.equals(this.recommendedIndex, algoliaStation.recommendedIndex);
    }

    @Override
    public int hashCode() {
        // Uses the same fourteen fields as equals, so equal objects share a hash code.
        return Objects.hash(objectID, audioVideo, country, contentType, station_name, language, city, description, sessions, prettyUrl, exclusive, defaultRelay, podcasts, recommendedIndex);
    }


    @Override
    public String toString() {
        // Prints a class header and then each field on its own labelled line, using the underscore
        // label for the name field.
        return "class AlgoliaStation {\n" +
                "    objectID: " + toIndentedString(objectID) + "\n" +
                "    audioVideo: " + toIndentedString(audioVideo) + "\n" +
                "    country: " + toIndentedString(country) + "\n" +
                "    contentType: " + toIndentedString(contentType) + "\n" +
                "    station_name: " + toIndentedString(station_name) + "\n" +
                "    language: " + toIndentedString(language) + "\n" +
                "    city: " + toIndentedString(city) + "\n" +
                "    description: " + toIndentedString(description) + "\n" +
                "    sessions: " + toIndentedString(sessions) + "\n" +
                "    prettyUrl: " + toIndentedString(prettyUrl) + "\n" +
                "    exclusive: " + toIndentedString(exclusive) + "\n" +
                "    defaultRelay: " + toIndentedString(defaultRelay) + "\n" +
                "    podcasts: " + toIndentedString(podcasts) + "\n" +
                "    recommendedIndex: " + toIndentedString(recommendedIndex) + "\n" +
                "}";
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // Null values print as the word null.
        if (o == null) {
            return "null";
        }
        // Each line break in a value gains four spaces, so a multi-line description stays indented
        // under its label. For example, "a\nb" becomes "a\n    b".
        return o.toString().replace("\n", "\n    ");
    }
}

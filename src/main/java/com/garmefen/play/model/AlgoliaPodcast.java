/*
 * Holds one podcast entry's identifiers, text, image, link, country and ranking number, mapped to
 * snake_case JSON keys through Gson's @SerializedName. Each field can be set three ways: through
 * Gson, through a plain setter, or through a same-named fluent method that returns this so calls
 * can be chained. equals and hashCode cover all fourteen fields, and toString prints them one per
 * line.
 */
package com.garmefen.play.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * AlgoliaPodcast
 */
public class AlgoliaPodcast implements Serializable {
    /**
     * Fixed at 1, so Java serialization does not derive an id from the class shape. Adding or
     * removing a field keeps the id unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The JSON key and the Java name are identical here. Most other fields map a snake_case key
     * such as account_key onto a camelCase field.
     */
    @SerializedName("objectID")
    private String objectID = null;

    @SerializedName("account_key")
    private String accountKey = null;

    @SerializedName("station_key")
    private String stationKey = null;

    @SerializedName("title")
    private String title = null;

    @SerializedName("subtitle")
    private String subtitle = null;

    @SerializedName("summary")
    private String summary = null;

    @SerializedName("description")
    private String description = null;

    /**
     * Read and written under the key show_type; the value is kept as free text, not checked
     * against any set.
     */
    @SerializedName("show_type")
    private String showType = null;

    @SerializedName("language")
    private String language = null;

    @SerializedName("image")
    private String image = null;

    @SerializedName("pretty_url")
    private String prettyUrl = null;

    /**
     * Plain String, so whatever text arrives under audio_video is kept without validation.
     */
    @SerializedName("audio_video")
    private String audioVideo = null;

    @SerializedName("country")
    private String country = null;

    /**
     * Boxed Long, so a record with no recommended_index keeps null instead of 0.
     */
    @SerializedName("recommended_index")
    private Long recommendedIndex = null;

    /**
     * Fluent form of setObjectID: it assigns and returns this. For example, new
     * AlgoliaPodcast().objectID("x").title("y") builds a record in one expression.
     */
    public AlgoliaPodcast objectID(String objectID) {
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

    /**
     * Plain setter with the same effect as the fluent method but no return value, for code that
     * expects bean-style setters.
     */
    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public AlgoliaPodcast accountKey(String accountKey) {
        this.accountKey = accountKey;
        return this;
    }

    /**
     * Get accountKey
     *
     * @return accountKey
     **/
    @ApiModelProperty(value = "")

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public AlgoliaPodcast stationKey(String stationKey) {
        this.stationKey = stationKey;
        return this;
    }

    /**
     * Get stationKey
     *
     * @return stationKey
     **/
    @ApiModelProperty(value = "")

    public String getStationKey() {
        return stationKey;
    }

    public void setStationKey(String stationKey) {
        this.stationKey = stationKey;
    }

    /**
     * Each fluent method only assigns; none checks for null or empty text.
     */
    public AlgoliaPodcast title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Get title
     *
     * @return title
     **/
    @ApiModelProperty(value = "")

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AlgoliaPodcast subtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * Get subtitle
     *
     * @return subtitle
     **/
    @ApiModelProperty(value = "")

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public AlgoliaPodcast summary(String summary) {
        this.summary = summary;
        return this;
    }

    /**
     * Get summary
     *
     * @return summary
     **/
    @ApiModelProperty(value = "")

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public AlgoliaPodcast description(String description) {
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

    public AlgoliaPodcast showType(String showType) {
        this.showType = showType;
        return this;
    }

    /**
     * Get showType
     *
     * @return showType
     **/
    @ApiModelProperty(value = "")

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public AlgoliaPodcast language(String language) {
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

    public AlgoliaPodcast image(String image) {
        this.image = image;
        return this;
    }

    /**
     * Get image
     *
     * @return image
     **/
    @ApiModelProperty(value = "")

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public AlgoliaPodcast prettyUrl(String prettyUrl) {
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

    public AlgoliaPodcast audioVideo(String audioVideo) {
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

    public AlgoliaPodcast country(String country) {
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

    /**
     * Accepts null, which clears the ranking value.
     */
    public AlgoliaPodcast recommendedIndex(Long recommendedIndex) {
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
        // Identity short-cut before any field is compared.
        if (this == o) {
            return true;
        }
        // getClass() comparison, so a subclass instance is never equal to a plain AlgoliaPodcast.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AlgoliaPodcast algoliaPodcast = (AlgoliaPodcast) o;
        // Objects.equals makes each comparison null-safe: two null titles match, while null versus
        // "" does not.
        return Objects.equals(this.objectID, algoliaPodcast.objectID) &&
                Objects.equals(this.accountKey, algoliaPodcast.accountKey) &&
                Objects.equals(this.stationKey, algoliaPodcast.stationKey) &&
                Objects.equals(this.title, algoliaPodcast.title) &&
                Objects.equals(this.subtitle, algoliaPodcast.subtitle) &&
                Objects.equals(this.summary, algoliaPodcast.summary) &&
                Objects.equals(this.description, algoliaPodcast.description) &&
                Objects.equals(this.showType, algoliaPodcast.showType) &&
                Objects.equals(this.language, algoliaPodcast.language) &&
                Objects.equals(this.image, algoliaPodcast.image) &&
                Objects.equals(this.prettyUrl, algoliaPodcast.prettyUrl) &&
                Objects.equals(this.audioVideo, algoliaPodcast.audioVideo) &&
                Objects.equals(this.country, algoliaPodcast.country) &&
                Objects.equals(this.recommendedIndex, algoliaPodcast.recommendedIndex);
    }

    @Override
    public int hashCode() {
        // Built from the same fourteen fields equals compares, which keeps equal objects on equal
        // hashes.
        return Objects.hash(objectID, accountKey, stationKey, title, subtitle, summary, description, showType, language, image, prettyUrl, audioVideo, country, recommendedIndex);
    }


    @Override
    public String toString() {
        // Lists every field on its own line inside a class header, for logging and debugging.
        return "class AlgoliaPodcast {\n" +
                "    objectID: " + toIndentedString(objectID) + "\n" +
                "    accountKey: " + toIndentedString(accountKey) + "\n" +
                "    stationKey: " + toIndentedString(stationKey) + "\n" +
                "    title: " + toIndentedString(title) + "\n" +
                "    subtitle: " + toIndentedString(subtitle) + "\n" +
                "    summary: " + toIndentedString(summary) + "\n" +
                "    description: " + toIndentedString(description) + "\n" +
                "    showType: " + toIndentedString(showType) + "\n" +
                "    language: " + toIndentedString(language) + "\n" +
                "    image: " + toIndentedString(image) + "\n" +
                "    prettyUrl: " + toIndentedString(prettyUrl) + "\n" +
                "    audioVideo: " + toIndentedString(audioVideo) + "\n" +
                "    country: " + toIndentedString(country) + "\n" +
                "    recommendedIndex: " + toIndentedString(recommendedIndex) + "\n" +
                "}";
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // Null fields print as the word null.
        if (o == null) {
            return "null";
        }
        // Adds four spaces after each line break, so a value containing "\n" stays indented under
        // its label. For example, "a\nb" becomes "a\n    b".
        return o.toString().replace("\n", "\n    ");
    }
}

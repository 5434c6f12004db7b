/*
 * Describes a station as a mutable bean. It holds identity and text fields, display and contact
 * details, flags that switch features on or off, and lists of Channel and Stream objects. Jackson
 * maps each field through its annotated getter. The nested ContentTypeEnum converts between the
 * strings AUDIO, VIDEO and MIXED and its constants. Equality, hashing and toString take all
 * eighteen fields, so comparing two stations also compares every nested channel and stream in
 * order.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jackson model of a station, with its channels and its live streams.
 */
public class Station implements Serializable {
    

    /**
     * Every scalar field starts null, meaning the property was absent; only the two lists start as
     * empty lists.
     */
    private String id = null;
    private String name = null;
    private String description = null;
    private Images images = null;
    /**
     * Boxed, so an absent priority stays null, and auto-unboxing a missing value into int throws
     * NullPointerException.
     */
    private Integer priority = null;
    private String chatTopic = null;
    /**
     * The boolean flags are boxed, so null is a third state separate from false, and equals treats
     * null and false as different.
     */
    private Boolean downloadsDisabled = null;
    private String phone = null;
    private Integer showCount = null;
    /**
     * Jackson fills this through ContentTypeEnum.fromValue, so an unknown string leaves null here.
     */
    private ContentTypeEnum contentType = null;
    private String shareLink = null;
    private String zenoLiveServerUrl = null;
    private String zenoLiveConferenceId = null;
    private Boolean enableContentRating = null;
    /**
     * Both lists are kept by reference. The setters store the caller's list itself, so later edits
     * to it show through this station.
     */
    private List<Channel> channels = new ArrayList<Channel>();
    private List<Stream> liveStreams = new ArrayList<Stream>();
    private String city = null;
    private String country = null;


    @JsonProperty("id")
    @ApiModelProperty
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("name")
    @ApiModelProperty
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("description")
    @ApiModelProperty
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("images")
    @ApiModelProperty
    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    @JsonProperty("priority")
    @ApiModelProperty
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @JsonProperty("chatTopic")
    @ApiModelProperty
    public String getChatTopic() {
        return chatTopic;
    }

    public void setChatTopic(String chatTopic) {
        this.chatTopic = chatTopic;
    }

    @JsonProperty("downloadsDisabled")
    @ApiModelProperty
    public Boolean getDownloadsDisabled() {
        return downloadsDisabled;
    }

    public void setDownloadsDisabled(Boolean downloadsDisabled) {
        this.downloadsDisabled = downloadsDisabled;
    }

    @JsonProperty("phone")
    @ApiModelProperty
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @JsonProperty("showCount")
    @ApiModelProperty
    public Integer getShowCount() {
        return showCount;
    }

    public void setShowCount(Integer showCount) {
        this.showCount = showCount;
    }

    @JsonProperty("contentType")
    @ApiModelProperty
    public ContentTypeEnum getContentType() {
        return contentType;
    }

    public void setContentType(ContentTypeEnum contentType) {
        this.contentType = contentType;
    }

    @JsonProperty("shareLink")
    @ApiModelProperty
    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    @JsonProperty("zenoLiveServerUrl")
    @ApiModelProperty
    public String getZenoLiveServerUrl() {
        return zenoLiveServerUrl;
    }

    public void setZenoLiveServerUrl(String zenoLiveServerUrl) {
        this.zenoLiveServerUrl = zenoLiveServerUrl;
    }

    @JsonProperty("zenoLiveConferenceId")
    @ApiModelProperty
    public String getZenoLiveConferenceId() {
        return zenoLiveConferenceId;
    }

    public void setZenoLiveConferenceId(String zenoLiveConferenceId) {
        this.zenoLiveConferenceId = zenoLiveConferenceId;
    }

    @JsonProperty("enableContentRating")
    @ApiModelProperty
    public Boolean getEnableContentRating() {
        return enableContentRating;
    }

    public void setEnableContentRating(Boolean enableContentRating) {
        this.enableContentRating = enableContentRating;
    }

    @JsonProperty("channels")
    @ApiModelProperty
    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    @JsonProperty("liveStreams")
    @ApiModelProperty
    public List<Stream> getLiveStreams() {
        return liveStreams;
    }

    public void setLiveStreams(List<Stream> liveStreams) {
        this.liveStreams = liveStreams;
    }

    @JsonProperty("city")
    @ApiModelProperty
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @JsonProperty("country")
    @ApiModelProperty
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Station station = (Station) o;
        // Stops at the first mismatch. Because id is checked first, different stations are usually
        // told apart before the channel and stream lists are walked.
        return equals(id, station.id) &&
                equals(name, station.name) &&
                equals(description, station.description) &&
                equals(images, station.images) &&
                equals(priority, station.priority) &&
                equals(chatTopic, station.chatTopic) &&
                equals(downloadsDisabled, station.downloadsDisabled) &&
                equals(phone, station.phone) &&
                equals(showCount, station.showCount) &&
                equals(contentType, station.contentType) &&
                equals(shareLink, station.shareLink) &&
                equals(zenoLiveServerUrl, station.zenoLiveServerUrl) &&
                equals(zenoLiveConferenceId, station.zenoLiveConferenceId) &&
                equals(enableContentRating, station.enableContentRating) &&
                equals(channels, station.channels) &&
                equals(liveStreams, station.liveStreams) &&
                equals(city, station.city) &&
                equals(country, station.country);
    }

    @Override
    public int hashCode() {
        // Hashes every field, including both lists, so a station's hash changes whenever a nested
        // channel or stream changes. Account for this before using stations as map keys or set
        // members.
        return Arrays.hashCode(new Object[]{id, name, description, images, priority, chatTopic, downloadsDisabled, phone, showCount, contentType, shareLink, zenoLiveServerUrl, zenoLiveConferenceId, enableContentRating, channels, liveStreams, city, country});
    }

    @Override
    public String toString() {
        // Prints each field on its own line. contentType prints its string through the enum's
        // toString. The lists print their elements' multi-line text, indented by toIndentedString.
        return "class Station {\n" +
            "    id: " + toIndentedString(id) + "\n" + 
            "    name: " + toIndentedString(name) + "\n" + 
            "    description: " + toIndentedString(description) + "\n" + 
            "    images: " + toIndentedString(images) + "\n" + 
            "    priority: " + toIndentedString(priority) + "\n" + 
            "    chatTopic: " + toIndentedString(chatTopic) + "\n" + 
            "    downloadsDisabled: " + toIndentedString(downloadsDisabled) + "\n" + 
            "    phone: " + toIndentedString(phone) + "\n" + 
            "    showCount: " + toIndentedString(showCount) + "\n" + 
            "    contentType: " + toIndentedString(contentType) + "\n" + 
            "    shareLink: " + toIndentedString(shareLink) + "\n" + 
            "    zenoLiveServerUrl: " + toIndentedString(zenoLiveServerUrl) + "\n" + 
            "    zenoLiveConferenceId: " + toIndentedString(zenoLiveConferenceId) + "\n" + 
            "    enableContentRating: " + toIndentedString(enableContentRating) + "\n" + 
            "    channels: " + toIndentedString(channels) + "\n" + 
            "    liveStreams: " + toIndentedString(liveStreams) + "\n" + 
            "    city: " + toIndentedString(city) + "\n" + 
            "    country: " + toIndentedString(country) + "\n" + 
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

    /**
     * Null-tolerant equality used for every field in equals: true for the same reference or both
     * null, otherwise a.equals(b).
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }


    /**
     * Whether the content is audio, video or both
     */
    public static enum ContentTypeEnum {
        /**
         * Each constant carries its exact JSON string. fromValue matches against this stored
         * value, not against name().
         */
        AUDIO("AUDIO"),
        VIDEO("VIDEO"),
        MIXED("MIXED");

        /**
         * Set once by the constructor. It is not final, but no code here reassigns it.
         */
        private String value;

        ContentTypeEnum(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static ContentTypeEnum fromValue(String v) {
            // Scans the three constants in declaration order with a case-sensitive match. "AUDIO"
            // yields AUDIO, while "audio" or null matches nothing.
            for (ContentTypeEnum b : ContentTypeEnum.values()) {
                // String.valueOf guards against a null stored value. When v is null, equals
                // returns false for every constant.
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            // Returns null instead of throwing for unknown input, so a station with an
            // unrecognized content type deserializes with contentType set to null.
            return null;
        }
    }
}

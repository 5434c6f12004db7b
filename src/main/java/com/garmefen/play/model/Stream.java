/*
 * Describes one playable stream as sixteen nullable fields, bound to JSON by name through the
 * annotated getters, plus a nested enum of stream formats. The format is held as TypeEnum, which
 * Jackson writes as its string value and reads back through fromValue, so an unrecognised format
 * in incoming JSON yields a null type rather than an error. equals, hashCode and toString all walk
 * the same sixteen fields, and the static equals helper lets any of them be null on either side.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Jackson model of a stream: a live stream of a station or an episode of a channel.
 */
public class Stream implements Serializable {
    

    private String id = null;
    private String name = null;
    private String description = null;
    private String url = null;
    /**
     * Boolean wrappers rather than primitives, so live, needsAuth, premiumContent and isSeekable
     * each have a third state, null, meaning unset; unboxing one of them directly throws when it
     * is null.
     */
    private Boolean live = null;
    private Long duration = null;
    private Boolean needsAuth = null;
    /**
     * Null when unset, and also when the incoming JSON named a format that TypeEnum does not list,
     * because fromValue returns null for unknown strings.
     */
    private TypeEnum type = null;
    private String image = null;
    private Date creationTime = null;
    private Boolean premiumContent = null;
    private String urlAdFull = null;
    private String shareLink = null;
    private Boolean isSeekable = null;
    private String stationId = null;
    private String channelId = null;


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

    @JsonProperty("url")
    @ApiModelProperty
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @JsonProperty("live")
    @ApiModelProperty
    public Boolean getLive() {
        return live;
    }

    public void setLive(Boolean live) {
        this.live = live;
    }

    @JsonProperty("duration")
    @ApiModelProperty
    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @JsonProperty("needsAuth")
    @ApiModelProperty
    public Boolean getNeedsAuth() {
        return needsAuth;
    }

    public void setNeedsAuth(Boolean needsAuth) {
        this.needsAuth = needsAuth;
    }

    @JsonProperty("type")
    @ApiModelProperty
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    @JsonProperty("image")
    @ApiModelProperty
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @JsonProperty("creationTime")
    @ApiModelProperty
    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    @JsonProperty("premiumContent")
    @ApiModelProperty
    public Boolean getPremiumContent() {
        return premiumContent;
    }

    public void setPremiumContent(Boolean premiumContent) {
        this.premiumContent = premiumContent;
    }

    @JsonProperty("urlAdFull")
    @ApiModelProperty
    public String getUrlAdFull() {
        return urlAdFull;
    }

    public void setUrlAdFull(String urlAdFull) {
        this.urlAdFull = urlAdFull;
    }

    @JsonProperty("shareLink")
    @ApiModelProperty
    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    @JsonProperty("isSeekable")
    @ApiModelProperty
    public Boolean getIsSeekable() {
        return isSeekable;
    }

    public void setIsSeekable(Boolean isSeekable) {
        this.isSeekable = isSeekable;
    }

    @JsonProperty("stationId")
    @ApiModelProperty
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @JsonProperty("channelId")
    @ApiModelProperty
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // A subclass instance never equals a plain Stream, because the classes must match exactly.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Stream stream = (Stream) o;
        // Compares all sixteen fields through the null-tolerant helper. type is an enum, so it is
        // checked by identity, and creationTime is checked by its millisecond instant.
        return equals(id, stream.id) &&
                equals(name, stream.name) &&
                equals(description, stream.description) &&
                equals(url, stream.url) &&
                equals(live, stream.live) &&
                equals(duration, stream.duration) &&
                equals(needsAuth, stream.needsAuth) &&
                equals(type, stream.type) &&
                equals(image, stream.image) &&
                equals(creationTime, stream.creationTime) &&
                equals(premiumContent, stream.premiumContent) &&
                equals(urlAdFull, stream.urlAdFull) &&
                equals(shareLink, stream.shareLink) &&
                equals(isSeekable, stream.isSeekable) &&
                equals(stationId, stream.stationId) &&
                equals(channelId, stream.channelId);
    }

    @Override
    public int hashCode() {
        // Uses the same fields in the same order as equals, so equal streams always share a hash.
        // A new field must be added to both lists.
        return Arrays.hashCode(new Object[]{id, name, description, url, live, duration, needsAuth, type, image, creationTime, premiumContent, urlAdFull, shareLink, isSeekable, stationId, channelId});
    }

    @Override
    public String toString() {
        // type prints through TypeEnum.toString, which gives its string value such as MP3, not a
        // nested block.
        return "class Stream {\n" +
            "    id: " + toIndentedString(id) + "\n" + 
            "    name: " + toIndentedString(name) + "\n" + 
            "    description: " + toIndentedString(description) + "\n" + 
            "    url: " + toIndentedString(url) + "\n" + 
            "    live: " + toIndentedString(live) + "\n" + 
            "    duration: " + toIndentedString(duration) + "\n" + 
            "    needsAuth: " + toIndentedString(needsAuth) + "\n" + 
            "    type: " + toIndentedString(type) + "\n" + 
            "    image: " + toIndentedString(image) + "\n" + 
            "    creationTime: " + toIndentedString(creationTime) + "\n" + 
            "    premiumContent: " + toIndentedString(premiumContent) + "\n" + 
            "    urlAdFull: " + toIndentedString(urlAdFull) + "\n" + 
            "    shareLink: " + toIndentedString(shareLink) + "\n" + 
            "    isSeekable: " + toIndentedString(isSeekable) + "\n" + 
            "    stationId: " + toIndentedString(stationId) + "\n" + 
            "    channelId: " + toIndentedString(channelId) + "\n" + 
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
        // Only multi-line values, such as a long description, change here: each line break gains
        // four spaces so the text stays under its label.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        // Null-tolerant comparison: two nulls match, a null never matches a non-null, and
        // otherwise the first argument's equals decides.
        return a == b || (a != null && a.equals(b));
    }


    /**
     * The format of the stream, which picks the player that plays it
     */
    public static enum TypeEnum {
        /**
         * Each constant's string value equals its own name, so the JSON text and name() agree.
         * fromValue matches on that value exactly and is case-sensitive, so mp3 does not map to
         * MP3.
         */
        AAC("AAC"),
        CTL("CTL"),
        HTML("HTML"),
        MP3("MP3"),
        OPUS("OPUS"),
        VORBIS("VORBIS"),
        YOUTUBE("YOUTUBE"),
        MP4("MP4"),
        MPG("MPG"),
        DAILYMOTION("DAILYMOTION");

        /**
         * The JSON text of the constant, set once in the constructor.
         */
        private String value;

        TypeEnum(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static TypeEnum fromValue(String v) {
            // A linear scan of the ten constants. String.valueOf never yields null here, because
            // each value comes from a literal.
            for (TypeEnum b : TypeEnum.values()) {
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            // When nothing matches, including for a null argument, the method returns null instead
            // of throwing, so an unknown format shows up as a null type on the Stream.
            return null;
        }
    }
}

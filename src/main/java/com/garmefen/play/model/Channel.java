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
 * Jackson model of a channel of a station, with its streams.
 */
public class Channel implements Serializable {
    

    private String id = null;
    private String name = null;
    private String image = null;
    private String description = null;
    private Integer streamCount = null;
    private Stream lastUpdateStream = null;
    private Boolean premiumContent = null;
    private ContentTypeEnum contentType = null;
    private String shareLink = null;
    private Station station = null;
    private List<Stream> streams = new ArrayList<Stream>();
    private String stationId = null;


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

    @JsonProperty("streamCount")
    @ApiModelProperty
    public Integer getStreamCount() {
        return streamCount;
    }

    public void setStreamCount(Integer streamCount) {
        this.streamCount = streamCount;
    }

    @JsonProperty("lastUpdateStream")
    @ApiModelProperty
    public Stream getLastUpdateStream() {
        return lastUpdateStream;
    }

    public void setLastUpdateStream(Stream lastUpdateStream) {
        this.lastUpdateStream = lastUpdateStream;
    }

    @JsonProperty("premiumContent")
    @ApiModelProperty
    public Boolean getPremiumContent() {
        return premiumContent;
    }

    public void setPremiumContent(Boolean premiumContent) {
        this.premiumContent = premiumContent;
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

    @JsonProperty("station")
    @ApiModelProperty
    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    @JsonProperty("streams")
    @ApiModelProperty
    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    @JsonProperty("stationId")
    @ApiModelProperty
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Channel channel = (Channel) o;
        return equals(id, channel.id) &&
                equals(name, channel.name) &&
                equals(image, channel.image) &&
                equals(description, channel.description) &&
                equals(streamCount, channel.streamCount) &&
                equals(lastUpdateStream, channel.lastUpdateStream) &&
                equals(premiumContent, channel.premiumContent) &&
                equals(contentType, channel.contentType) &&
                equals(shareLink, channel.shareLink) &&
                equals(station, channel.station) &&
                equals(streams, channel.streams) &&
                equals(stationId, channel.stationId);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id, name, image, description, streamCount, lastUpdateStream, premiumContent, contentType, shareLink, station, streams, stationId});
    }

    @Override
    public String toString() {
        return "class Channel {\n" +
            "    id: " + toIndentedString(id) + "\n" + 
            "    name: " + toIndentedString(name) + "\n" + 
            "    image: " + toIndentedString(image) + "\n" + 
            "    description: " + toIndentedString(description) + "\n" + 
            "    streamCount: " + toIndentedString(streamCount) + "\n" + 
            "    lastUpdateStream: " + toIndentedString(lastUpdateStream) + "\n" + 
            "    premiumContent: " + toIndentedString(premiumContent) + "\n" + 
            "    contentType: " + toIndentedString(contentType) + "\n" + 
            "    shareLink: " + toIndentedString(shareLink) + "\n" + 
            "    station: " + toIndentedString(station) + "\n" + 
            "    streams: " + toIndentedString(streams) + "\n" + 
            "    stationId: " + toIndentedString(stationId) + "\n" + 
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
     * Null-safe equality: both null is true, one null is false.
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }


    /**
     * Whether the content is audio, video or both
     */
    public static enum ContentTypeEnum {
        AUDIO("AUDIO"),
        VIDEO("VIDEO"),
        MIXED("MIXED");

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
            for (ContentTypeEnum b : ContentTypeEnum.values()) {
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            return null;
        }
    }
}

/*
 * Holds one podcast episode as three nullable strings, a key, a title and a url, bound to JSON
 * under those names by the annotated getters. equals and hashCode take all three into account, so
 * two episodes with the same key but a different title or url are distinct, and toString prints
 * each field on its own line.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of an episode of a podcast.
 */
public class ZenoFMPodcastEpisode implements Serializable {
    

    private String key = null;
    private String title = null;
    private String url = null;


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

    @JsonProperty("url")
    @ApiModelProperty
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ZenoFMPodcastEpisode zenoFMPodcastEpisode = (ZenoFMPodcastEpisode) o;
        // equals uses the same fields as hashCode, key, title and url; the two must change
        // together so that equal episodes keep equal hashes.
        return equals(key, zenoFMPodcastEpisode.key) &&
                equals(title, zenoFMPodcastEpisode.title) &&
                equals(url, zenoFMPodcastEpisode.url);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{key, title, url});
    }

    @Override
    public String toString() {
        return "class ZenoFMPodcastEpisode {\n" +
            "    key: " + toIndentedString(key) + "\n" + 
            "    title: " + toIndentedString(title) + "\n" + 
            "    url: " + toIndentedString(url) + "\n" + 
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
        // A title that spans several lines keeps its later lines indented by four spaces under the
        // title label.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}

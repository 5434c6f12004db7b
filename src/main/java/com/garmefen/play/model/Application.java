package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Jackson model of the application's settings as the API sends them.
 */
public class Application implements Serializable {
    

    private List<Localization> localizations = new ArrayList<Localization>();
    private Boolean payfoneAuthRequired = null;
    private String premiumPackageId = null;
    private String youtubeApiKey = null;
    private ContentTypeEnum contentType = null;
    private Boolean showVideoTab = null;
    private Boolean downloadsDisabled = null;
    private SMSAuthConfig smsAuth = null;
    private Boolean gdprCountry = null;
    private Boolean gdprUserConsent = null;
    private Map<String, String> streamQueryParams = null;


    @JsonProperty("localizations")
    @ApiModelProperty
    public List<Localization> getLocalizations() {
        return localizations;
    }

    public void setLocalizations(List<Localization> localizations) {
        this.localizations = localizations;
    }

    @JsonProperty("payfoneAuthRequired")
    @ApiModelProperty
    public Boolean getPayfoneAuthRequired() {
        return payfoneAuthRequired;
    }

    public void setPayfoneAuthRequired(Boolean payfoneAuthRequired) {
        this.payfoneAuthRequired = payfoneAuthRequired;
    }

    @JsonProperty("premiumPackageId")
    @ApiModelProperty
    public String getPremiumPackageId() {
        return premiumPackageId;
    }

    public void setPremiumPackageId(String premiumPackageId) {
        this.premiumPackageId = premiumPackageId;
    }

    @JsonProperty("youtubeApiKey")
    @ApiModelProperty
    public String getYoutubeApiKey() {
        return youtubeApiKey;
    }

    public void setYoutubeApiKey(String youtubeApiKey) {
        this.youtubeApiKey = youtubeApiKey;
    }

    @JsonProperty("contentType")
    @ApiModelProperty
    public ContentTypeEnum getContentType() {
        return contentType;
    }

    public void setContentType(ContentTypeEnum contentType) {
        this.contentType = contentType;
    }

    @JsonProperty("showVideoTab")
    @ApiModelProperty
    public Boolean getShowVideoTab() {
        return showVideoTab;
    }

    public void setShowVideoTab(Boolean showVideoTab) {
        this.showVideoTab = showVideoTab;
    }

    @JsonProperty("downloadsDisabled")
    @ApiModelProperty
    public Boolean getDownloadsDisabled() {
        return downloadsDisabled;
    }

    public void setDownloadsDisabled(Boolean downloadsDisabled) {
        this.downloadsDisabled = downloadsDisabled;
    }

    @JsonProperty("smsAuth")
    @ApiModelProperty
    public SMSAuthConfig getSmsAuth() {
        return smsAuth;
    }

    public void setSmsAuth(SMSAuthConfig smsAuth) {
        this.smsAuth = smsAuth;
    }

    @JsonProperty("gdprCountry")
    @ApiModelProperty
    public Boolean getGdprCountry() {
        return gdprCountry;
    }

    public void setGdprCountry(Boolean gdprCountry) {
        this.gdprCountry = gdprCountry;
    }

    @JsonProperty("gdprUserConsent")
    @ApiModelProperty
    public Boolean getGdprUserConsent() {
        return gdprUserConsent;
    }

    public void setGdprUserConsent(Boolean gdprUserConsent) {
        this.gdprUserConsent = gdprUserConsent;
    }

    @JsonProperty("streamQueryParams")
    @ApiModelProperty
    public Map<String, String> getStreamQueryParams() {
        return streamQueryParams;
    }

    public void setStreamQueryParams(Map<String, String> streamQueryParams) {
        this.streamQueryParams = streamQueryParams;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Application application = (Application) o;
        return equals(localizations, application.localizations) &&
                equals(payfoneAuthRequired, application.payfoneAuthRequired) &&
                equals(premiumPackageId, application.premiumPackageId) &&
                equals(youtubeApiKey, application.youtubeApiKey) &&
                equals(contentType, application.contentType) &&
                equals(showVideoTab, application.showVideoTab) &&
                equals(downloadsDisabled, application.downloadsDisabled) &&
                equals(smsAuth, application.smsAuth) &&
                equals(gdprCountry, application.gdprCountry) &&
                equals(gdprUserConsent, application.gdprUserConsent) &&
                equals(streamQueryParams, application.streamQueryParams);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{localizations, payfoneAuthRequired, premiumPackageId, youtubeApiKey, contentType, showVideoTab, downloadsDisabled, smsAuth, gdprCountry, gdprUserConsent, streamQueryParams});
    }

    @Override
    public String toString() {
        return "class Application {\n" +
            "    localizations: " + toIndentedString(localizations) + "\n" + 
            "    payfoneAuthRequired: " + toIndentedString(payfoneAuthRequired) + "\n" + 
            "    premiumPackageId: " + toIndentedString(premiumPackageId) + "\n" + 
            "    youtubeApiKey: " + toIndentedString(youtubeApiKey) + "\n" + 
            "    contentType: " + toIndentedString(contentType) + "\n" + 
            "    showVideoTab: " + toIndentedString(showVideoTab) + "\n" + 
            "    downloadsDisabled: " + toIndentedString(downloadsDisabled) + "\n" + 
            "    smsAuth: " + toIndentedString(smsAuth) + "\n" + 
            "    gdprCountry: " + toIndentedString(gdprCountry) + "\n" + 
            "    gdprUserConsent: " + toIndentedString(gdprUserConsent) + "\n" + 
            "    streamQueryParams: " + toIndentedString(streamQueryParams) + "\n" + 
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

    /**
     * A language the application is offered in.
     */
    public static class Localization implements Serializable {


        private String id = null;
        private String name = null;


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

        @Override
        public boolean equals(java.lang.Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Localization localization = (Localization) o;
            return equals(id, localization.id) &&
                    equals(name, localization.name);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{id, name});
        }

        @Override
        public String toString() {
            return "class Localization {\n" +
                "    id: " + toIndentedString(id) + "\n" + 
                "    name: " + toIndentedString(name) + "\n" + 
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

    }
}

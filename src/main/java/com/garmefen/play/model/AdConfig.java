/*
 * Holds one ad slot's settings as a Jackson-mapped object: an id, a format, a network, unit and
 * account ids, size, placement, timing numbers, keyword and trigger lists and two free-text
 * fields. Five nested enums limit format, network, size, placement and trigger to fixed sets of
 * constants. Each enum is written as its own string and read back through a lookup that yields
 * null when the text doesn't match. The class is linked to an owning AppAdConfig through a back
 * reference. That reference is left out of equals, hashCode and toString, so two configs that
 * differ only in owner compare equal.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * AdConfig
 */
public class AdConfig implements Serializable {

    /**
     * Jackson's back-reference side: it is not written when serializing. On reading, it is filled
     * only when a parent carrying a managed reference named "adConfigAppAdConfig" is deserialized.
     * Leaving it out of equals, hashCode and toString also keeps those methods from walking into
     * the owner object.
     */
    @JsonBackReference(value = "adConfigAppAdConfig")
    private AppAdConfig adConfigAppAdConfig;
    /**
     * Gets or Sets type
     */
    public enum TypeEnum {
        /**
         * Each constant's wire string is spelled exactly like the constant, so the JSON text and
         * the Java name match one to one.
         */
        BANNER("BANNER"),

        INTERSTITIAL("INTERSTITIAL"),

        NATIVE("NATIVE"),

        EMBEDDED("EMBEDDED"),

        REWARDED("REWARDED");

        /**
         * Wire text set once by the constructor; toString returns it and fromValue matches against
         * it.
         */
        private String value;

        TypeEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * Walks values() in declaration order and returns the first constant whose text equals the
         * input exactly, case included. For example, "REWARDED" yields REWARDED.
         */
        @JsonCreator
        public static TypeEnum fromValue(String text) {
            for (TypeEnum b : TypeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            // No match, including null input or a case variant such as "banner", ends here.
            // Jackson then stores null in the field instead of failing the read.
            return null;
        }
    }

    private String id = null;
    private TypeEnum type = null;
    /**
     * Gets or Sets vendor
     */
    public enum VendorEnum {
        /**
         * Same string-backed pattern as the format enum: the constant name is also the JSON text.
         */
        ADMOB("ADMOB"),

        FACEBOOK("FACEBOOK"),

        MOPUB("MOPUB"),

        ADSWIZZ("ADSWIZZ"),

        DFP("DFP"),

        PREBID("PREBID"),

        AERSERV("AERSERV"),

        MGID("MGID"),

        INSTREAMATIC("INSTREAMATIC");

        private String value;

        VendorEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static VendorEnum fromValue(String text) {
            // Exact, case-sensitive linear search; "admob" or an unlisted network gives null
            // rather than an exception.
            for (VendorEnum b : VendorEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    private VendorEnum vendor = null;
    private String adUnit = null;
    private String accountUid = null;
    private String configUid = null;
    /**
     * Starts as false, so an instance whose input never set it reports false and not null.
     */
    private Boolean disableAds = false;
    /**
     * Starts as an empty list rather than null. Code that reads keywords on an instance that was
     * never filled can iterate without a null check.
     */
    private List<String> keywords = new ArrayList<String>();
    /**
     * Gets or Sets size
     */
    public enum SizeEnum {
        /**
         * Three size levels, each written as its own name.
         */
        SMALL("SMALL"),

        MEDIUM("MEDIUM"),

        LARGE("LARGE");

        private String value;

        SizeEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static SizeEnum fromValue(String text) {
            // Returns the matching size or null; "MEDIUM" gives MEDIUM, "Medium" gives null.
            for (SizeEnum b : SizeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    private SizeEnum size = null;
    /**
     * Gets or Sets placement
     */
    public enum PlacementEnum {
        /**
         * Screen or section where the ad is shown, serialized by constant name.
         */
        HOME("HOME"),

        PLAYER("PLAYER"),

        PROGRAM_LIST("PROGRAM_LIST"),

        NEWS("NEWS");

        private String value;

        PlacementEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static PlacementEnum fromValue(String text) {
            // Exact match on the stored text; unknown placements read as null.
            for (PlacementEnum b : PlacementEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    private PlacementEnum placement = null;
    /**
     * Boxed Long, so an absent value stays null and can be told apart from 0.
     */
    private Long freeTime = null;
    private Long rate = null;
    /**
     * Gets or Sets triggers
     */
    public enum TriggersEnum {
        /**
         * Events that can fire an ad, serialized by constant name; the list below may hold several
         * of them.
         */
        SELECT_STATION("SELECT_STATION"),

        PLAY("PLAY"),

        PAUSE("PAUSE"),

        STREAM_END("STREAM_END"),

        NAVIGATION("NAVIGATION");

        private String value;

        TriggersEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static TriggersEnum fromValue(String text) {
            // Same null-on-miss lookup as the other enums.
            for (TriggersEnum b : TriggersEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Empty by default. Order matters for equality, since List.equals compares position by
     * position: [PLAY, PAUSE] and [PAUSE, PLAY] are unequal.
     */
    private List<TriggersEnum> triggers = new ArrayList<TriggersEnum>();
    private String companionAd = null;
    private String referrer = null;

    /**
     * Get id
     *
     * @return id
     **/
    @JsonProperty("id")
    @ApiModelProperty(value = "")

    public String getId() {
        return id;
    }


    /**
     * Get type
     *
     * @return type
     **/
    @JsonProperty("type")
    @ApiModelProperty(value = "")

    public TypeEnum getType() {
        return type;
    }


    /**
     * Get vendor
     *
     * @return vendor
     **/
    @JsonProperty("vendor")
    @ApiModelProperty(value = "")

    public VendorEnum getVendor() {
        return vendor;
    }


    /**
     * Get adUnit
     *
     * @return adUnit
     **/
    @JsonProperty("adUnit")
    @ApiModelProperty(value = "")

    public String getAdUnit() {
        return adUnit;
    }


    /**
     * Get accountUid
     *
     * @return accountUid
     **/
    @JsonProperty("accountUid")
    @ApiModelProperty(value = "")

    public String getAccountUid() {
        return accountUid;
    }


    /**
     * Get configUid
     *
     * @return configUid
     **/
    @JsonProperty("configUid")
    @ApiModelProperty(value = "")

    public String getConfigUid() {
        return configUid;
    }


    /**
     * Get disableAds
     *
     * @return disableAds
     **/
    @JsonProperty("disableAds")
    @ApiModelProperty(value = "")

    public Boolean getDisableAds() {
        return disableAds;
    }


    /**
     * Get keywords
     *
     * @return keywords
     **/
    @JsonProperty("keywords")
    @ApiModelProperty(value = "")

    public List<String> getKeywords() {
        // Returns the field's own list, not a copy, so adding to the result changes this object
        // and its hashCode.
        return keywords;
    }

    /**
     * Stores the given reference as is; passing null makes getKeywords return null afterwards.
     */
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    /**
     * Get size
     *
     * @return size
     **/
    @JsonProperty("size")
    @ApiModelProperty(value = "")

    public SizeEnum getSize() {
        return size;
    }


    /**
     * Get placement
     *
     * @return placement
     **/
    @JsonProperty("placement")
    @ApiModelProperty(value = "")

    public PlacementEnum getPlacement() {
        return placement;
    }


    /**
     * Get freeTime
     *
     * @return freeTime
     **/
    @JsonProperty("freeTime")
    @ApiModelProperty(value = "")

    public Long getFreeTime() {
        return freeTime;
    }


    /**
     * Get rate
     *
     * @return rate
     **/
    @JsonProperty("rate")
    @ApiModelProperty(value = "")

    public Long getRate() {
        return rate;
    }


    /**
     * Get triggers
     *
     * @return triggers
     **/
    @JsonProperty("triggers")
    @ApiModelProperty(value = "")

    public List<TriggersEnum> getTriggers() {
        return triggers;
    }

    /**
     * Keeps the caller's list itself, so later edits to it show up here; null is stored unchanged.
     */
    public void setTriggers(List<TriggersEnum> triggers) {
        this.triggers = triggers;
    }

    /**
     * Get companionAd
     *
     * @return companionAd
     **/
    @JsonProperty("companionAd")
    @ApiModelProperty(value = "")

    public String getCompanionAd() {
        return companionAd;
    }


    /**
     * Get referrer
     *
     * @return referrer
     **/
    @JsonProperty("referrer")
    @ApiModelProperty(value = "")

    public String getReferrer() {
        return referrer;
    }


    /**
     * @return the adConfigAppAdConfig
     */
    public AppAdConfig getAdConfigAppAdConfig() {
        // Owner set by Jackson's back-reference handling or by the setter below; null when neither
        // ran.
        return adConfigAppAdConfig;
    }

    /**
     * @param appAdConfig the adConfigAppAdConfig to set
     */
    public void setAdConfigAppAdConfig(AppAdConfig appAdConfig) {
        this.adConfigAppAdConfig = appAdConfig;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        // Same instance is equal without comparing fields.
        if (this == o) {
            return true;
        }
        // Exact class match, so a subclass instance is never equal to a plain AdConfig.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdConfig adConfig = (AdConfig) o;
        // Each two-argument call resolves to the static helper at the end of the class, giving
        // null-safe comparison of all fifteen value fields. The owner reference is not among them.
        return equals(this.id, adConfig.id) &&
                equals(this.type, adConfig.type) &&
                equals(this.vendor, adConfig.vendor) &&
                equals(this.adUnit, adConfig.adUnit) &&
                equals(this.accountUid, adConfig.accountUid) &&
                equals(this.configUid, adConfig.configUid) &&
                equals(this.disableAds, adConfig.disableAds) &&
                equals(this.keywords, adConfig.keywords) &&
                equals(this.size, adConfig.size) &&
                equals(this.placement, adConfig.placement) &&
                equals(this.freeTime, adConfig.freeTime) &&
                equals(this.rate, adConfig.rate) &&
                equals(this.triggers, adConfig.triggers) &&
                equals(this.companionAd, adConfig.companionAd) &&
                equals(this.referrer, adConfig.referrer);
    }

    @Override
    public int hashCode() {
        // Hashes the same fifteen fields that equals compares, in the same set, so equal objects
        // get equal hashes.
        return Objects.hash(id, type, vendor, adUnit, accountUid, configUid, disableAds, keywords, size, placement, freeTime, rate, triggers, companionAd, referrer);
    }


    @Override
    public String toString() {
        // Builds a multi-line dump, one field per line, indented four spaces; the owner reference
        // is left out.
        return "class AdConfig {\n" +
                "    id: " + toIndentedString(id) + "\n" +
                "    type: " + toIndentedString(type) + "\n" +
                "    vendor: " + toIndentedString(vendor) + "\n" +
                "    adUnit: " + toIndentedString(adUnit) + "\n" +
                "    accountUid: " + toIndentedString(accountUid) + "\n" +
                "    configUid: " + toIndentedString(configUid) + "\n" +
                "    disableAds: " + toIndentedString(disableAds) + "\n" +
                "    keywords: " + toIndentedString(keywords) + "\n" +
                "    size: " + toIndentedString(size) + "\n" +
                "    placement: " + toIndentedString(placement) + "\n" +
                "    freeTime: " + toIndentedString(freeTime) + "\n" +
                "    rate: " + toIndentedString(rate) + "\n" +
                "    triggers: " + toIndentedString(triggers) + "\n" +
                "    companionAd: " + toIndentedString(companionAd) + "\n" +
                "    referrer: " + toIndentedString(referrer) + "\n" +
                "}";
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // Null fields print as the word null instead of throwing.
        if (o == null) {
            return "null";
        }
        // Indents every line after the first by four more spaces. For example, "a\nb" becomes "a\n
        // b", so a nested multi-line value lines up under its field.
        return o.toString().replace("\n", "\n    ");
    }


    /**
     * Public static, so other code can call AdConfig.equals(a, b) as a general null-safe
     * comparison. It overloads, and does not override, the one-argument equals.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        // Same reference, including both being null, counts as equal.
        if (a == b) {
            return true;
        }
        // Only reached when the references differ; a null a with a non-null b skips this and falls
        // through to false.
        if (a != null && a.equals(b)) {
            return true;
        }
        return false;
    }
}

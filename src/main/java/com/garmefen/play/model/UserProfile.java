/*
 * Describes a listener's profile as JSON: identity and phone details, a referrer and advertising
 * identifier, purchase receipt and token data with an expiry date, a listening method, a device
 * id, subscription price and currency as text, and a content country. Each field has a plain
 * getter and setter bound to a JSON property of the same name, with no checks on the values.
 * equals and hashCode both use all thirteen fields, so changing any field of a profile held in a
 * hash set or used as a map key changes its hash. The nested enum maps the listening method to and
 * from lowercase JSON strings.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class UserProfile implements Serializable {
    

    private String id = null;
    private String phoneNumber = null;
    private String phoneCarrier = null;
    private String referrer = null;
    private String advertisingIdentifier = null;
    private String purchaseReceiptId = null;
    private String androidPurchaseToken = null;
    /**
     * The getter and setter pass this Date instance itself, so a caller that mutates the returned
     * Date changes the stored expiry and this profile's hash.
     */
    private Date purchaseExpirationDate = null;
    /**
     * Holds null when the JSON value matched no constant, since fromValue returns null rather than
     * failing.
     */
    private ListeningMethodEnum listeningMethod = null;
    private String appsFlyerDeviceId = null;
    /**
     * Kept as text, so nothing here parses or rounds it; comparison is string equality, where
     * "4.99" and "4.990" differ.
     */
    private String subscriptionPrice = null;
    private String subscriptionCurrency = null;
    private String contentCountry = null;


    @JsonProperty("id")
    @ApiModelProperty("The id of the user profile (use this in the Accept-User header)")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("phoneNumber")
    @ApiModelProperty
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @JsonProperty("phoneCarrier")
    @ApiModelProperty
    public String getPhoneCarrier() {
        return phoneCarrier;
    }

    public void setPhoneCarrier(String phoneCarrier) {
        this.phoneCarrier = phoneCarrier;
    }

    @JsonProperty("referrer")
    @ApiModelProperty
    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    @JsonProperty("advertisingIdentifier")
    @ApiModelProperty
    public String getAdvertisingIdentifier() {
        return advertisingIdentifier;
    }

    public void setAdvertisingIdentifier(String advertisingIdentifier) {
        this.advertisingIdentifier = advertisingIdentifier;
    }

    @JsonProperty("purchaseReceiptId")
    @ApiModelProperty
    public String getPurchaseReceiptId() {
        return purchaseReceiptId;
    }

    public void setPurchaseReceiptId(String purchaseReceiptId) {
        this.purchaseReceiptId = purchaseReceiptId;
    }

    @JsonProperty("androidPurchaseToken")
    @ApiModelProperty
    public String getAndroidPurchaseToken() {
        return androidPurchaseToken;
    }

    public void setAndroidPurchaseToken(String androidPurchaseToken) {
        this.androidPurchaseToken = androidPurchaseToken;
    }

    @JsonProperty("purchaseExpirationDate")
    @ApiModelProperty
    public Date getPurchaseExpirationDate() {
        return purchaseExpirationDate;
    }

    public void setPurchaseExpirationDate(Date purchaseExpirationDate) {
        this.purchaseExpirationDate = purchaseExpirationDate;
    }

    @JsonProperty("listeningMethod")
    @ApiModelProperty
    public ListeningMethodEnum getListeningMethod() {
        return listeningMethod;
    }

    public void setListeningMethod(ListeningMethodEnum listeningMethod) {
        this.listeningMethod = listeningMethod;
    }

    @JsonProperty("appsFlyerDeviceId")
    @ApiModelProperty
    public String getAppsFlyerDeviceId() {
        return appsFlyerDeviceId;
    }

    public void setAppsFlyerDeviceId(String appsFlyerDeviceId) {
        this.appsFlyerDeviceId = appsFlyerDeviceId;
    }

    @JsonProperty("subscriptionPrice")
    @ApiModelProperty
    public String getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public void setSubscriptionPrice(String subscriptionPrice) {
        this.subscriptionPrice = subscriptionPrice;
    }

    @JsonProperty("subscriptionCurrency")
    @ApiModelProperty
    public String getSubscriptionCurrency() {
        return subscriptionCurrency;
    }

    public void setSubscriptionCurrency(String subscriptionCurrency) {
        this.subscriptionCurrency = subscriptionCurrency;
    }

    @JsonProperty("contentCountry")
    @ApiModelProperty
    public String getContentCountry() {
        return contentCountry;
    }

    public void setContentCountry(String contentCountry) {
        this.contentCountry = contentCountry;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserProfile userProfile = (UserProfile) o;
        // A chain of null-safe field comparisons that stops at the first mismatch; Date values
        // compare by their millisecond time and the enum by identity.
        return equals(id, userProfile.id) &&
                equals(phoneNumber, userProfile.phoneNumber) &&
                equals(phoneCarrier, userProfile.phoneCarrier) &&
                equals(referrer, userProfile.referrer) &&
                equals(advertisingIdentifier, userProfile.advertisingIdentifier) &&
                equals(purchaseReceiptId, userProfile.purchaseReceiptId) &&
                equals(androidPurchaseToken, userProfile.androidPurchaseToken) &&
                equals(purchaseExpirationDate, userProfile.purchaseExpirationDate) &&
                equals(listeningMethod, userProfile.listeningMethod) &&
                equals(appsFlyerDeviceId, userProfile.appsFlyerDeviceId) &&
                equals(subscriptionPrice, userProfile.subscriptionPrice) &&
                equals(subscriptionCurrency, userProfile.subscriptionCurrency) &&
                equals(contentCountry, userProfile.contentCountry);
    }

    @Override
    public int hashCode() {
        // Hashes the thirteen fields in the same order that equals checks them; Arrays.hashCode
        // weights each position, so swapping two field values generally changes the result.
        return Arrays.hashCode(new Object[]{id, phoneNumber, phoneCarrier, referrer, advertisingIdentifier, purchaseReceiptId, androidPurchaseToken, purchaseExpirationDate, listeningMethod, appsFlyerDeviceId, subscriptionPrice, subscriptionCurrency, contentCountry});
    }

    @Override
    public String toString() {
        // Prints every field, including phone number and advertising identifier, one per line; the
        // enum prints as its JSON string, for example listeningMethod: ctl.
        return "class UserProfile {\n" +
            "    id: " + toIndentedString(id) + "\n" + 
            "    phoneNumber: " + toIndentedString(phoneNumber) + "\n" + 
            "    phoneCarrier: " + toIndentedString(phoneCarrier) + "\n" + 
            "    referrer: " + toIndentedString(referrer) + "\n" + 
            "    advertisingIdentifier: " + toIndentedString(advertisingIdentifier) + "\n" + 
            "    purchaseReceiptId: " + toIndentedString(purchaseReceiptId) + "\n" + 
            "    androidPurchaseToken: " + toIndentedString(androidPurchaseToken) + "\n" + 
            "    purchaseExpirationDate: " + toIndentedString(purchaseExpirationDate) + "\n" + 
            "    listeningMethod: " + toIndentedString(listeningMethod) + "\n" + 
            "    appsFlyerDeviceId: " + toIndentedString(appsFlyerDeviceId) + "\n" + 
            "    subscriptionPrice: " + toIndentedString(subscriptionPrice) + "\n" + 
            "    subscriptionCurrency: " + toIndentedString(subscriptionCurrency) + "\n" + 
            "    contentCountry: " + toIndentedString(contentCountry) + "\n" + 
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
        // Each newline becomes a newline plus four spaces, which keeps a multi-line value, such as
        // a nested object's text, aligned under its field.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        // Used by equals above; two nulls compare equal, and a null compared with a value is
        // unequal without calling equals on the value.
        return a == b || (a != null && a.equals(b));
    }


    /**
     * The listening method (live, CTL)
     */
    public static enum ListeningMethodEnum {
        /**
         * Each constant stores the exact lowercase string used in JSON; the Java name and the wire
         * value differ only in case.
         */
        LIVE("live"),
        CTL("ctl");

        private String value;

        ListeningMethodEnum(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            // Because this method is the @JsonValue, LIVE is written as "live" and not as its
            // constant name.
            return value;
        }

        @JsonCreator
        public static ListeningMethodEnum fromValue(String v) {
            for (ListeningMethodEnum b : ListeningMethodEnum.values()) {
                // Case-sensitive: "ctl" yields CTL, but "CTL" or a null v matches nothing.
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            // No match gives null instead of an exception, so an unknown listening method
            // deserializes as an absent one.
            return null;
        }
    }

}

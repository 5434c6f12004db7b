/*
 * Holds one subscription event carried inside a DeveloperNotification: a version string, an
 * integer notification type, a purchase token and a subscription id, each bound to a JSON property
 * of the same name. The parent link is a Jackson back-reference. Jackson leaves it out of JSON
 * output and sets it only when it reads this object under a parent whose managed reference has the
 * same name. equals, hashCode and toString work on the four data fields alone, so two
 * notifications with equal fields are equal whatever parent they hang from.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

public class SubscriptionNotification implements Serializable {
    /**
     * Not written to JSON and not part of equals, hashCode or toString; code that builds a
     * notification outside Jackson must set it through the setter below if the parent is needed.
     */
    @JsonBackReference("subscriptionNotificationDeveloperNotification")
    private DeveloperNotification subscriptionNotificationDeveloperNotification;

    private String version = null;
    /**
     * Boxed, so a JSON document that omits the field leaves it null instead of 0.
     */
    private Integer notificationType = null;
    private String purchaseToken = null;
    private String subscriptionId = null;


    @JsonProperty("version")
    @ApiModelProperty
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @JsonProperty("notificationType")
    @ApiModelProperty
    public Integer getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(Integer notificationType) {
        this.notificationType = notificationType;
    }

    @JsonProperty("purchaseToken")
    @ApiModelProperty
    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @JsonProperty("subscriptionId")
    @ApiModelProperty
    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public DeveloperNotification getSubscriptionNotificationDeveloperNotification() {
        return subscriptionNotificationDeveloperNotification;
    }

    public void setSubscriptionNotificationDeveloperNotification(DeveloperNotification developerNotification) {
        this.subscriptionNotificationDeveloperNotification = developerNotification;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SubscriptionNotification subscriptionNotification = (SubscriptionNotification) o;
        // Compares field by field with the null-safe static helper, so two null tokens count as
        // equal and the chain stops at the first mismatch.
        return equals(version, subscriptionNotification.version) &&
                equals(notificationType, subscriptionNotification.notificationType) &&
                equals(purchaseToken, subscriptionNotification.purchaseToken) &&
                equals(subscriptionId, subscriptionNotification.subscriptionId);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects get equal hashes; a
        // null field contributes 0.
        return Arrays.hashCode(new Object[]{version, notificationType, purchaseToken, subscriptionId});
    }

    @Override
    public String toString() {
        return "class SubscriptionNotification {\n" +
            "    version: " + toIndentedString(version) + "\n" + 
            "    notificationType: " + toIndentedString(notificationType) + "\n" + 
            "    purchaseToken: " + toIndentedString(purchaseToken) + "\n" + 
            "    subscriptionId: " + toIndentedString(subscriptionId) + "\n" + 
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
     * Null-safe equality: true for the same reference or when both are null, false when only a is
     * null, otherwise the result of a.equals(b).
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}

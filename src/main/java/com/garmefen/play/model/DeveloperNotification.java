/*
 * Wraps a store notification as a Jackson bean. The bean has two slots, one for a test
 * notification and one for a subscription notification. Nothing here requires exactly one of them
 * to be set, and both start null. Both slots are the forward side of Jackson managed references.
 * The equals, hashCode and toString methods go through both nested objects' own methods.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of a store notification; it holds a test or a subscription notification.
 */
public class DeveloperNotification implements Serializable {
    

    /**
     * Jackson's forward reference: it writes this object normally and, when reading, links it to
     * the child's back-reference property that carries the same name,
     * "testNotificationDeveloperNotification".
     */
    @JsonManagedReference("testNotificationDeveloperNotification")
    private TestNotification testNotification = null;
    /**
     * Same managed-reference handling as the test slot, but under its own name, so the two pairs
     * are kept apart.
     */
    @JsonManagedReference("subscriptionNotificationDeveloperNotification")
    private SubscriptionNotification subscriptionNotification = null;


    @JsonProperty("testNotification")
    @ApiModelProperty
    public TestNotification getTestNotification() {
        return testNotification;
    }

    public void setTestNotification(TestNotification testNotification) {
        this.testNotification = testNotification;
    }

    @JsonProperty("subscriptionNotification")
    @ApiModelProperty
    public SubscriptionNotification getSubscriptionNotification() {
        return subscriptionNotification;
    }

    public void setSubscriptionNotification(SubscriptionNotification subscriptionNotification) {
        this.subscriptionNotification = subscriptionNotification;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeveloperNotification developerNotification = (DeveloperNotification) o;
        // Compares both slots through the nested types' own equals; two notifications with both
        // slots null are equal.
        return equals(testNotification, developerNotification.testNotification) &&
                equals(subscriptionNotification, developerNotification.subscriptionNotification);
    }

    @Override
    public int hashCode() {
        // Combines the nested objects' hash codes, so it is only as consistent as their hashCode
        // methods.
        return Arrays.hashCode(new Object[]{testNotification, subscriptionNotification});
    }

    @Override
    public String toString() {
        return "class DeveloperNotification {\n" +
            "    testNotification: " + toIndentedString(testNotification) + "\n" + 
            "    subscriptionNotification: " + toIndentedString(subscriptionNotification) + "\n" + 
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
        // Nested notifications print over several lines; replacing each newline with a newline and
        // four spaces nests them under their field labels.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}

/*
 * Wraps a single developer notification in a serializable bean whose JSON has one property,
 * developerNotification. Equality, hashing and the debug string all delegate to that nested
 * object.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of a purchase status update sent on to the API.
 */
public class PurchaseStatusUpdateNotification implements Serializable {
    

    /**
     * Null until set. With null, toString prints the literal null, and equals matches only another
     * instance whose field is also null.
     */
    private DeveloperNotification developerNotification = null;


    @JsonProperty("developerNotification")
    @ApiModelProperty
    public DeveloperNotification getDeveloperNotification() {
        return developerNotification;
    }

    public void setDeveloperNotification(DeveloperNotification developerNotification) {
        this.developerNotification = developerNotification;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PurchaseStatusUpdateNotification purchaseStatusUpdateNotification = (PurchaseStatusUpdateNotification) o;
        // Defers to the nested object's own equals, so the result is only as precise as that
        // type's equality.
        return equals(developerNotification, purchaseStatusUpdateNotification.developerNotification);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{developerNotification});
    }

    @Override
    public String toString() {
        return "class PurchaseStatusUpdateNotification {\n" +
            "    developerNotification: " + toIndentedString(developerNotification) + "\n" + 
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
        // Multi-line nested text, such as another model's toString, gets four extra spaces after
        // each newline. For example, "a\nb" becomes "a\n    b" and lines up under the field label.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}

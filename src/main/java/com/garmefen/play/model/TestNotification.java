/*
 * Carries the version of a test event inside a DeveloperNotification, and holds the parent as a
 * Jackson back-reference that is not written to JSON. Equality, hashing and the text form depend
 * on version alone, so any two instances with the same version, or with both null, are equal.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

public class TestNotification implements Serializable {
    /**
     * Ignored by equals and hashCode; Jackson sets it only when it reads this object under a
     * parent with the matching managed reference name.
     */
    @JsonBackReference("testNotificationDeveloperNotification")
    private DeveloperNotification testNotificationDeveloperNotification;

    private String version = null;


    @JsonProperty("version")
    @ApiModelProperty
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public DeveloperNotification getTestNotificationDeveloperNotification() {
        return testNotificationDeveloperNotification;
    }

    public void setTestNotificationDeveloperNotification(DeveloperNotification developerNotification) {
        this.testNotificationDeveloperNotification = developerNotification;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TestNotification testNotification = (TestNotification) o;
        return equals(version, testNotification.version);
    }

    @Override
    public int hashCode() {
        // Hashes a one-element array, so a null version hashes to 31 (31 times 1, plus 0) rather
        // than 0.
        return Arrays.hashCode(new Object[]{version});
    }

    @Override
    public String toString() {
        // Only the version line is printed; the parent link is left out.
        return "class TestNotification {\n" +
            "    version: " + toIndentedString(version) + "\n" + 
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

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}

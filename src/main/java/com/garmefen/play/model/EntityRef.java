/*
 * Points to a station or a channel by pairing a kind with a string uid, as a mutable Jackson bean.
 * The kind is the nested EntityTypeEnum. That enum is written to JSON as its string and read back
 * through fromValue. Equality and hashing use both the kind and the uid, so a station and a
 * channel that share a uid are different references.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of a reference to a station or a channel by its uid.
 */
public class EntityRef implements Serializable {
    

    /**
     * Null before it is set, and also after reading JSON whose entityType is anything but
     * "STATION" or "CHANNEL".
     */
    private EntityTypeEnum entityType = null;
    private String uid = null;


    @JsonProperty("entityType")
    @ApiModelProperty
    public EntityTypeEnum getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityTypeEnum entityType) {
        this.entityType = entityType;
    }

    @JsonProperty("uid")
    @ApiModelProperty
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EntityRef entityRef = (EntityRef) o;
        // Enum constants are singletons, so the helper's a == b check decides the kind comparison.
        return equals(entityType, entityRef.entityType) &&
                equals(uid, entityRef.uid);
    }

    @Override
    public int hashCode() {
        // An enum's hash is its identity hash, so the result is stable within one run but may
        // differ between runs.
        return Arrays.hashCode(new Object[]{entityType, uid});
    }

    @Override
    public String toString() {
        return "class EntityRef {\n" +
            "    entityType: " + toIndentedString(entityType) + "\n" + 
            "    uid: " + toIndentedString(uid) + "\n" + 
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
        // Example: an entityType prints as STATION with no newline, so only a multi-line value
        // would gain indentation.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }


    /**
     * The kind of entity referred to
     */
    public static enum EntityTypeEnum {
        STATION("STATION"),
        CHANNEL("CHANNEL");

        private String value;

        EntityTypeEnum(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static EntityTypeEnum fromValue(String v) {
            // Scans the constants in declaration order and matches exact, case-sensitive text, so
            // "channel" finds nothing.
            for (EntityTypeEnum b : EntityTypeEnum.values()) {
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            // Returned for unknown text or null input; Jackson then sets the field to null instead
            // of rejecting the JSON.
            return null;
        }
    }
}

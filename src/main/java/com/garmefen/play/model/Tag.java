/*
 * Models a tree of browse tags: each tag has an id, a name, a kind, two codes and a list of child
 * tags of the same class, nested as deep as the JSON nests. Jackson binds the fields through the
 * annotated getters and the kind through the nested enum, whose fromValue returns null for unknown
 * strings. equals, hashCode and toString recurse into the children list, so their cost grows with
 * the size of the whole subtree.
 */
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
 * Jackson model of a browse tag (a location or a genre) with its child tags.
 */
public class Tag implements Serializable {
    

    private String id = null;
    private String name = null;
    private TypeEnum type = null;
    /**
     * The only field that starts non-null: a new Tag has an empty, mutable list, so
     * getChildren().add works at once. setChildren can still replace it with null, which equals,
     * hashCode and toString all tolerate.
     */
    private List<Tag> children = new ArrayList<Tag>();
    private String isoCode = null;
    private String algoliaName = null;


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

    @JsonProperty("type")
    @ApiModelProperty
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    @JsonProperty("children")
    @ApiModelProperty
    public List<Tag> getChildren() {
        // Returns the stored list itself, not a copy, so changes made through it alter this tag
        // and its equals and hashCode results.
        return children;
    }

    public void setChildren(List<Tag> children) {
        this.children = children;
    }

    @JsonProperty("isoCode")
    @ApiModelProperty
    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    @JsonProperty("algoliaName")
    @ApiModelProperty
    public String getAlgoliaName() {
        return algoliaName;
    }

    public void setAlgoliaName(String algoliaName) {
        this.algoliaName = algoliaName;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Tag tag = (Tag) o;
        // children is compared through List.equals, element by element and in order, which calls
        // Tag.equals on each child, so two trees are equal only if they match node for node in the
        // same order.
        return equals(id, tag.id) &&
                equals(name, tag.name) &&
                equals(type, tag.type) &&
                equals(children, tag.children) &&
                equals(isoCode, tag.isoCode) &&
                equals(algoliaName, tag.algoliaName);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id, name, type, children, isoCode, algoliaName});
    }

    @Override
    public String toString() {
        // The children list prints as its bracketed toString, and toIndentedString shifts every
        // line of it right by four spaces, so each deeper level of the tree is indented four more
        // spaces.
        return "class Tag {\n" +
            "    id: " + toIndentedString(id) + "\n" + 
            "    name: " + toIndentedString(name) + "\n" + 
            "    type: " + toIndentedString(type) + "\n" + 
            "    children: " + toIndentedString(children) + "\n" + 
            "    isoCode: " + toIndentedString(isoCode) + "\n" + 
            "    algoliaName: " + toIndentedString(algoliaName) + "\n" + 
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


    /**
     * Whether the tag is a location or a genre
     */
    public static enum TypeEnum {
        LOCATION("LOCATION"),
        GENRE("GENRE");

        private String value;

        TypeEnum(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static TypeEnum fromValue(String v) {
            // Matches LOCATION or GENRE exactly; any other text, including lower case, gives null.
            for (TypeEnum b : TypeEnum.values()) {
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            return null;
        }
    }
}

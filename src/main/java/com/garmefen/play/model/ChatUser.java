/*
 * Holds a comment author's code and name. ChatComment uses this equals, hashCode and toString when
 * it compares, hashes and prints its user field. Both fields start null, and Jackson fills them
 * through the setters.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of the author of a chat comment.
 */
public class ChatUser implements Serializable {
    

    private String code = null;
    private String name = null;


    @JsonProperty("code")
    @ApiModelProperty
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
        // The getClass check means only an exact ChatUser can match, never a subclass.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChatUser chatUser = (ChatUser) o;
        return equals(code, chatUser.code) &&
                equals(name, chatUser.name);
    }

    @Override
    public int hashCode() {
        // Agrees with equals field for field, which ChatComment's hash relies on because it
        // includes this value.
        return Arrays.hashCode(new Object[]{code, name});
    }

    @Override
    public String toString() {
        return "class ChatUser {\n" +
            "    code: " + toIndentedString(code) + "\n" + 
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
        // ChatComment calls this class's toString, and then indents the result once more with its
        // own helper.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        // Null-tolerant: returns true when both are null or the same reference, and otherwise
        // defers to a.equals(b).
        return a == b || (a != null && a.equals(b));
    }
}

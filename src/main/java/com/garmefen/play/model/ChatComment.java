/*
 * Holds one chat comment as a mutable bean that Jackson reads and writes through the annotated
 * getters and the plain setters: a numeric id, the text, the author and the date. Every field
 * starts null. The equals, hashCode and toString methods all work over the same four fields. The
 * author is compared, hashed and printed through ChatUser's own methods. The static equals helper
 * and toIndentedString handle nulls for those three methods.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Jackson model of a comment in a station's chat.
 */
public class ChatComment implements Serializable {
    

    private Long id = null;
    private String comment = null;
    private ChatUser user = null;
    /**
     * A java.util.Date, so two comments match in equals only when their times agree to the
     * millisecond.
     */
    private Date date = null;


    @JsonProperty("id")
    @ApiModelProperty
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @JsonProperty("comment")
    @ApiModelProperty
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @JsonProperty("user")
    @ApiModelProperty
    public ChatUser getUser() {
        return user;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }

    @JsonProperty("date")
    @ApiModelProperty
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // ChatComment, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChatComment chatComment = (ChatComment) o;
        return equals(id, chatComment.id) &&
                equals(comment, chatComment.comment) &&
                equals(user, chatComment.user) &&
                equals(date, chatComment.date);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal comments share a hash; a null field
        // counts as 0 inside Arrays.hashCode.
        return Arrays.hashCode(new Object[]{id, comment, user, date});
    }

    @Override
    public String toString() {
        return "class ChatComment {\n" +
            "    id: " + toIndentedString(id) + "\n" + 
            "    comment: " + toIndentedString(comment) + "\n" + 
            "    user: " + toIndentedString(user) + "\n" + 
            "    date: " + toIndentedString(date) + "\n" + 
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
        // Example: a nested user printing as "class ChatUser {\n    code: x\n}" comes back with
        // four extra spaces after each newline, so its lines sit one level under the user field.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        // Null-safe like Objects.equals: two nulls match, a null and a non-null never do,
        // otherwise the first argument's equals decides.
        return a == b || (a != null && a.equals(b));
    }
}

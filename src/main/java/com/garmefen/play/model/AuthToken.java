package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of an access token.
 */
public class AuthToken implements Serializable {
    

    private String token = null;


    @JsonProperty("token")
    @ApiModelProperty
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AuthToken authToken = (AuthToken) o;
        return equals(token, authToken.token);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{token});
    }

    @Override
    public String toString() {
        return "class AuthToken {\n" +
            "    token: " + toIndentedString(token) + "\n" + 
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
     * Null-safe equality: both null is true, one null is false.
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}

/*
 * Collects the fields for creating a user station: an optional logo as raw bytes, plus a name,
 * stream URL, country, genre and contact email, the last five flagged as required in the API
 * model. Nothing in this class checks those flags, so any field may still be null. Because the
 * logo is an array, equality and hashing compare its bytes by content rather than by reference.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
* Parameters used to create a new user station
**/
@ApiModel(description = "Parameters used to create a new user station")
public class UserStation implements Serializable {
    

    /**
     * Jackson reads and writes byte arrays as Base64 text in JSON.
     */
    private byte[] stationLogo = null;
    private String stationName = null;
    private String streamUrl = null;
    private String country = null;
    private String genre = null;
    private String email = null;


    /**
    * The station logo (binary data)
    **/
    @JsonProperty("stationLogo")
    @ApiModelProperty("The station logo (binary data)")
    public byte[] getStationLogo() {
        // Returns the stored array itself, so writes into it change this station's logo, equality
        // and hash.
        return stationLogo;
    }

    /**
     * Stores the caller's array without copying, so later changes the caller makes to it show up
     * here.
     */
    public void setStationLogo(byte[] stationLogo) {
        this.stationLogo = stationLogo;
    }

    /**
    * The station name
    **/
    @JsonProperty("stationName")
    @ApiModelProperty(required = true, value = "The station name")
    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    /**
    * The stream URL
    **/
    @JsonProperty("streamUrl")
    @ApiModelProperty(required = true, value = "The stream URL")
    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
    * The station's country
    **/
    @JsonProperty("country")
    @ApiModelProperty(required = true, value = "The station's country")
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
    * The genre
    **/
    @JsonProperty("genre")
    @ApiModelProperty(required = true, value = "The genre")
    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
    * The contact email address
    **/
    @JsonProperty("email")
    @ApiModelProperty(required = true, value = "The contact email address")
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserStation userStation = (UserStation) o;
        // The logo bytes are compared by content.
        return Arrays.equals(stationLogo, userStation.stationLogo) &&
                equals(stationName, userStation.stationName) &&
                equals(streamUrl, userStation.streamUrl) &&
                equals(country, userStation.country) &&
                equals(genre, userStation.genre) &&
                equals(email, userStation.email);
    }

    @Override
    public int hashCode() {
        // deepHashCode hashes stationLogo by content, as equals compares it.
        return Arrays.deepHashCode(new Object[]{stationLogo, stationName, streamUrl, country, genre, email});
    }

    @Override
    public String toString() {
        // The logo goes through toIndentedString, which calls the array's Object.toString, so it
        // prints as a type tag and identity hash and not as the bytes.
        return "class UserStation {\n" +
            "    stationLogo: " + toIndentedString(stationLogo) + "\n" + 
            "    stationName: " + toIndentedString(stationName) + "\n" + 
            "    streamUrl: " + toIndentedString(streamUrl) + "\n" + 
            "    country: " + toIndentedString(country) + "\n" + 
            "    genre: " + toIndentedString(genre) + "\n" + 
            "    email: " + toIndentedString(email) + "\n" + 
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
        // A null field prints as the word null, so an unset field and one set to the string "null"
        // look alike here.
        return o.toString().replace("\n", "\n    ");
    }

    public static boolean equals(Object a, Object b) {
        // Only the String fields use this helper; the byte array needs Arrays.equals, because this
        // helper would compare two arrays by reference.
        return a == b || (a != null && a.equals(b));
    }
}

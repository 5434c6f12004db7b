package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jackson model of the application's ad configurations.
 */
public class AppAdConfig implements Serializable {
    

    @JsonManagedReference("adConfigAppAdConfig")
    private List<AdConfig> appAds = new ArrayList<AdConfig>();


    @JsonProperty("appAds")
    @ApiModelProperty
    public List<AdConfig> getAppAds() {
        return appAds;
    }

    public void setAppAds(List<AdConfig> appAds) {
        this.appAds = appAds;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AppAdConfig appAdConfig = (AppAdConfig) o;
        return equals(appAds, appAdConfig.appAds);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{appAds});
    }

    @Override
    public String toString() {
        return "class AppAdConfig {\n" +
            "    appAds: " + toIndentedString(appAds) + "\n" + 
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

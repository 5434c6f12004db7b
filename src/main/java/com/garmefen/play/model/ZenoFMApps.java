/*
 * Holds two store links for a ZenoFMStation, as the appstore and playstore strings, and keeps the
 * owning station in a Jackson back-reference. Jackson does not write the back-reference to JSON
 * and fills it only when it reads this object under a station whose managed reference has the same
 * name. equals, hashCode and toString use just the two strings, so the same links under different
 * stations compare equal.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

public class ZenoFMApps implements Serializable {
    /**
     * Outside equals, hashCode and toString, so comparing or printing these apps never touches the
     * station.
     */
    @JsonBackReference("zenoFMAppsZenoFMStation")
    private ZenoFMStation zenoFMAppsZenoFMStation;

    private String appstore = null;
    private String playstore = null;


    @JsonProperty("appstore")
    @ApiModelProperty
    public String getAppstore() {
        return appstore;
    }

    public void setAppstore(String appstore) {
        this.appstore = appstore;
    }

    @JsonProperty("playstore")
    @ApiModelProperty
    public String getPlaystore() {
        return playstore;
    }

    public void setPlaystore(String playstore) {
        this.playstore = playstore;
    }

    public ZenoFMStation getZenoFMAppsZenoFMStation() {
        return zenoFMAppsZenoFMStation;
    }

    public void setZenoFMAppsZenoFMStation(ZenoFMStation zenoFMStation) {
        this.zenoFMAppsZenoFMStation = zenoFMStation;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ZenoFMApps zenoFMApps = (ZenoFMApps) o;
        return equals(appstore, zenoFMApps.appstore) &&
                equals(playstore, zenoFMApps.playstore);
    }

    @Override
    public int hashCode() {
        // With both links null the hash is 961: 31 times 1 plus 0 gives 31, then 31 times 31 plus
        // 0.
        return Arrays.hashCode(new Object[]{appstore, playstore});
    }

    @Override
    public String toString() {
        return "class ZenoFMApps {\n" +
            "    appstore: " + toIndentedString(appstore) + "\n" + 
            "    playstore: " + toIndentedString(playstore) + "\n" + 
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

/*
 * Retrofit interface for ad endpoints. One call fetches the app's ad configuration. The other
 * reports an ad tag for a config id, with station, buyer and view details sent as query
 * parameters.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.AppAdConfig;

import io.reactivex.Completable;
import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AdsApi {

    @GET("ads/app")
    Observable<AppAdConfig> getAppConfigs();

    /**
     * Completable ignores any response body. Null query arguments are left out of the URL, so only
     * adsId must be non-null.
     */
    @GET("ads/tag/{adConfigId}")
    Completable getAdvertisingTag(
            @Path("adConfigId") String adsId,
            @Query("stationId") String stationId,
            @Query("video") Boolean isVideoStation,
            @Query("buyerName") String buyerName,
            @Query("buyerPrice") String buyerPrice,
            @Query("adViewId") String adViewId
    );
}

/*
 * Retrofit interface for recommendations, returning channels as PlayerResources and stations as a
 * list. Both calls take the same contentType, country and limit filters, and any null filter is
 * omitted from the query string.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.PlayerResources;
import com.garmefen.play.model.Station;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface RecommendedApi {

    @GET("recommended/channels")
    @Headers("Content-Type:application/json")
    Observable<PlayerResources> getChannels(
            @Query("contentType") String contentType,
            @Query("country") String country,
            @Query("limit") Integer limit
    );

    /**
     * Uses the same filters as getChannels, but the result is a plain Station list.
     */
    @GET("recommended/stations")
    @Headers("Content-Type:application/json")
    Observable<List<Station>> getStations(
            @Query("contentType") String contentType,
            @Query("country") String country,
            @Query("limit") Integer limit
    );

}

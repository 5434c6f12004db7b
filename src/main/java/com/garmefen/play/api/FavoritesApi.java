/*
 * Retrofit interface that manages the user's favourite stations and channels. Each kind has a GET
 * listing, a PUT that adds by uid and a DELETE that removes by uid. Adds return the added object,
 * while removals only complete or fail. All requests carry a fixed JSON Content-Type header.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.Channel;
import com.garmefen.play.model.PlayerResources;
import com.garmefen.play.model.Station;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface FavoritesApi {

    @GET("favorites/stations")
    @Headers("Content-Type:application/json")
    Observable<List<Station>> getFavoriteStations();

    /**
     * The uid is in the path, so this PUT sends no request body.
     */
    @PUT("favorites/stations/{stationUid}")
    @Headers("Content-Type:application/json")
    Observable<Station> addFavoriteStation(@Path("stationUid") String stationUid);

    @DELETE("favorites/stations/{stationUid}")
    @Headers("Content-Type:application/json")
    Completable deleteFavoriteStation(@Path("stationUid") String stationUid);

    /**
     * The station listing is a plain list, but the channel listing comes back wrapped in a
     * PlayerResources object.
     */
    @GET("favorites/channels")
    @Headers("Content-Type:application/json")
    Observable<PlayerResources> getFavoriteChannels();

    @PUT("favorites/channels/{channelUid}")
    @Headers("Content-Type:application/json")
    Observable<Channel> addFavoriteChannel(@Path("channelUid") String channelUid);

    @DELETE("favorites/channels/{channelUid}")
    @Headers("Content-Type:application/json")
    Completable deleteFavoriteChannel(@Path("channelUid") String channelUid);

}

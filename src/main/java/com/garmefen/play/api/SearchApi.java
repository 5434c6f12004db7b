/*
 * Retrofit interface for search. A free-text query sent as a URL parameter returns combined
 * SearchResults. Two POST searches send a SearchParams body and return station or podcast hits.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.AlgoliaPodcast;
import com.garmefen.play.model.AlgoliaStation;
import com.garmefen.play.model.SearchParams;
import com.garmefen.play.model.SearchResults;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SearchApi {

    @GET("search")
    @Headers("Content-Type:application/json")
    Observable<SearchResults> searchContent(@Query("query") String query);

    /**
     * POST keeps the search parameters in a JSON body rather than the URL.
     */
    @POST("search/stations")
    @Headers("Content-Type:application/json")
    Observable<List<AlgoliaStation>> searchStations(@Body SearchParams params);

    @POST("search/podcasts")
    @Headers("Content-Type:application/json")
    Observable<List<AlgoliaPodcast>> searchPodcasts(@Body SearchParams params);
}

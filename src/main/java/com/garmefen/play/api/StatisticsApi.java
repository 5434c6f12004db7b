/*
 * Retrofit interface that posts analytics events and content ratings as JSON bodies. Both calls
 * only report success or failure, and no response is parsed.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.ContentRatingEvent;
import com.garmefen.play.model.Statistic;

import io.reactivex.Completable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface StatisticsApi {

    @POST("statistics/events")
    @Headers("Content-Type:application/json")
    Completable create(@Body Statistic data);

    @POST("statistics/contentRating")
    @Headers("Content-Type:application/json")
    Completable createContentRatingEvent(@Body ContentRatingEvent contentRatingEvent);
}

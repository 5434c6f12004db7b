/*
 * Retrofit interface for topic subscriptions. It lists topic names, subscribes with POST and
 * unsubscribes with DELETE, with each topic named in the URL path.
 */
package com.garmefen.play.api;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TopicsApi {

    @GET("topics")
    @Headers("Content-Type:application/json")
    Observable<List<String>> get();

    @POST("topics/{topic}")
    @Headers("Content-Type:application/json")
    Completable subscribe(@Path("topic") String topic);

    @DELETE("topics/{topic}")
    @Headers("Content-Type:application/json")
    Completable unsubscribe(@Path("topic") String topic);

}

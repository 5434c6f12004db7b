/*
 * Retrofit interface that turns notifications on or off and registers a push token. Development
 * registration uses a separate path.
 */
package com.garmefen.play.api;

import io.reactivex.Completable;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface NotificationsApi {

    /**
     * The Boolean becomes "true" or "false" in the path. A null value is rejected by Retrofit
     * before sending.
     */
    @PUT("notifications/{status}")
    @Headers("Content-Type:application/json")
    Completable setStatus(@Path("status") Boolean isEnabled);

    @POST("notifications/{token}")
    @Headers("Content-Type:application/json")
    Completable register(@Path("token") String token);

    /**
     * Same as register, but it targets the development path.
     */
    @POST("notifications/development/{token}")
    @Headers("Content-Type:application/json")
    Completable registerDevelopment(@Path("token") String token);
}

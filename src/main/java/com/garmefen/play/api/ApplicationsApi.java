/*
 * Retrofit interface for per-application data, keyed by the application name in the path. It
 * covers the application itself, named pagers, localized string tables, countries, player
 * resources for a list of ids, free resources and the GDPR consent flag.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.Application;
import com.garmefen.play.model.Country;
import com.garmefen.play.model.Pager;
import com.garmefen.play.model.PlayerResources;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApplicationsApi {

    @GET("applications/{name}")
    Observable<Application> getApplication(@Path("name") String name, @Query("carrier") String carrier);

    @GET("applications/{name}/pager/{pagerName}")
    Observable<Pager> getPager(@Path("name") String name, @Path("pagerName") String pagerName);

    /**
     * The response is a flat key-to-text map for the given locale segment.
     */
    @GET("applications/{name}/strings/{locale}")
    Observable<Map<String, String>> getStrings(@Path("name") String name, @Path("locale") String locale);

    /**
     * POST carries the id list as a JSON request body rather than in the URL.
     */
    @POST("applications/playerresources")
    Observable<PlayerResources> getPlayerResources(@Body List<String> ids);

    @GET("applications/countries")
    Observable<List<Country>> getCountries();

    /**
     * The Boolean is written into the path as "true" or "false". A null value makes Retrofit
     * reject the call before sending.
     */
    @PUT("applications/{name}/gdpr-consent/{userConsent}")
    Completable setGdprUserConsent(@Path("name") String name, @Path("userConsent") Boolean userConsent);

    @GET("applications/freeresources")
    Observable<PlayerResources> getFreeResources();

}

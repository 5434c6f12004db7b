/*
 * Retrofit interface for the user's account. It reads and updates the profile, changes the
 * listening method, obtains auth and per-stream tokens, registers anonymously and sends two
 * server-side notifications. Every method sends a fixed JSON Content-Type header.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.AuthToken;
import com.garmefen.play.model.CtlCallContext;
import com.garmefen.play.model.StreamToken;
import com.garmefen.play.model.UserProfile;

import io.reactivex.Completable;
import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AuthApi {

    @GET("auth/profile")
    @Headers("Content-Type:application/json")
    Observable<UserProfile> profile();

    @POST("auth/profile")
    @Headers("Content-Type:application/json")
    Observable<UserProfile> updateProfile(@Body UserProfile userProfile);

    /**
     * Issues a token for one stream. The stream id goes into the path, and the request has no
     * body.
     */
    @POST("auth/streams/{id}")
    @Headers("Content-Type:application/json")
    Observable<StreamToken> getStreamToken(@Path("id") String streamId);

    /**
     * The new method is sent only as a path segment. The response is parsed as a full UserProfile.
     */
    @PUT("auth/profile/listeningMethod/{listeningMethod}")
    @Headers("Content-Type:application/json")
    Observable<UserProfile> updateListeningMethod(@Path("listeningMethod") String listeningMethod);

    @GET("auth")
    @Headers("Content-Type:application/json")
    Observable<AuthToken> getZosaToken();

    /**
     * Completable reports only success or failure. Nothing is parsed from the response body.
     */
    @GET("auth/payfone/authenticate")
    @Headers("Content-Type:application/json")
    Completable authenticateWithPayfone();

    /**
     * Sends the call context as the JSON body and parses a CtlCallContext from the response.
     */
    @POST("auth/ctl")
    @Headers("Content-Type:application/json")
    Observable<CtlCallContext> notifyCTLCall(@Body CtlCallContext callContext);

    /**
     * advertisingIdentifier travels as a query parameter and is left out of the URL when null.
     */
    @POST("auth/register/anonymous")
    @Headers("Content-Type:application/json")
    Observable<UserProfile> registerAnonymous(@Query("advertisingIdentifier") String advertisingIdentifier);

}

/*
 * Retrofit interface that loads the list of reactions for one stream, identified by the stream id
 * in the URL path.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.StreamReaction;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface StreamsApi {

    @GET("streams/{streamId}/reactions")
    @Headers("Content-Type:application/json")
    Observable<List<StreamReaction>> getReactions(@Path("streamId") String streamId);
}

/*
 * Retrofit interface that fetches a single channel by the uid placed in the URL path.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.Channel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ChannelsApi {

    @GET("channels/{channelUid}")
    Observable<Channel> getChannel(@Path("channelUid") String channelUid);
}

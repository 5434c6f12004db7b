/*
 * Retrofit interface with one call that fetches the tag list from the tags endpoint.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.Tag;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface TagsApi {

    @GET("tags")
    @Headers("Content-Type:application/json")
    Observable<List<Tag>> get();

}

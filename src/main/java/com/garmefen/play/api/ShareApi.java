/*
 * Retrofit interface that resolves a share code, placed in the URL path, to its ShareCodeData
 * details.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.ShareCodeData;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface ShareApi {

    @GET("share/code/{code}")
    @Headers("Content-Type:application/json")
    Observable<ShareCodeData> getShareCodeDetails(@Path("code") String shareCode);
}

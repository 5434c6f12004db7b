/*
 * Retrofit interface that loads carousels, either all those for a context or one by id. Both calls
 * narrow results with a context resource id and a carousel country passed as query parameters.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.Carousel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CarouselsApi {

    @GET("carousels/context/{context}")
    @Headers("Content-Type:application/json")
    Observable<List<Carousel>> getCarousels(
            @Path("context") String context,
            @Query("contextResourceId") String contextResourceId,
            @Query("carouselCountry") String carouselCountry
    );

    @GET("carousels/{id}")
    @Headers("Content-Type:application/json")
    Observable<Carousel> getCarousel(
            @Path("id") String id,
            @Query("contextResourceId") String contextResourceId,
            @Query("carouselCountry") String carouselCountry
    );
}

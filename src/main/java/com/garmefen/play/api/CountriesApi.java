/*
 * Retrofit interface with one JSON call that lists countries from the countries/list endpoint.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.Country;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface CountriesApi {

    @GET("countries/list")
    @Headers("Content-Type:application/json")
    Observable<List<Country>> listCountries();
}

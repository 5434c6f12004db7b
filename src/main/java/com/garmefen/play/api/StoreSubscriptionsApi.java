/*
 * Retrofit interface that forwards store purchase status updates to the server. It has one
 * endpoint per mobile platform, and both take the same PurchaseStatusUpdateNotification body. Both
 * return Completable, so callers see only success or failure.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.PurchaseStatusUpdateNotification;

import io.reactivex.Completable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface StoreSubscriptionsApi {

    @POST("storeSubscriptions/ios/subscriptionStatusUpdate")
    @Headers("Content-Type:application/json")
    Completable iosSubscriptionStatusUpdate(@Body PurchaseStatusUpdateNotification purchaseNotification);

    @POST("storeSubscriptions/android/subscriptionStatusUpdate")
    @Headers("Content-Type:application/json")
    Completable androidSubscriptionStatusUpdate(@Body PurchaseStatusUpdateNotification purchaseNotification);

}

/*
 * Holds the subscription state that PlayBillingManager stores in the profile; fields other than
 * subscribed are filled only for an active subscription.
 */
package com.garmefen.play.billing

data class PurchasePayment(var subscribed: Boolean,
                      var purchaseOrderId: String? = null,
                      var purchaseExpirationDate: Long = 0,
                      var purchaseToken: String? = null,
                      var price: String = "",
                      var priceAmount: Float = 0F,
                      var currency: String = "")

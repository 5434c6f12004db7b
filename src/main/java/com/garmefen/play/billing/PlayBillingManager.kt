/*
 * Connects to the Play billing service, checks for an existing subscription, launches the
 * subscription purchase flow, and publishes the subscription state to the profile and the UI event
 * bus. Construction builds the client and connects straight away. Once connected, stored purchases
 * are queried and passed through the same onPurchasesUpdated path the billing library uses for new
 * purchases. Every service call goes through executeServiceRequest, which runs it directly while
 * connected and otherwise reconnects first. SKU details arrive asynchronously through
 * SubscriptionDetailListener, and for a matching purchase they are turned into a PurchasePayment.
 */
package com.garmefen.play.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.garmefen.play.Common
import com.garmefen.play.data.bus.DisplayAboutToExpireDialogEvent
import com.garmefen.play.data.bus.HideSubscriptionDialogEvent
import com.garmefen.play.data.bus.PremiumSubscription
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.statistics.StatisticsManager
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.Period

/**
 * Registers itself as the client's purchase listener, so purchase flow results arrive in
 * onPurchasesUpdated.
 */
class PlayBillingManager(val activity: Activity) : PurchasesUpdatedListener {

    internal val TAG = PlayBillingManager::class.java.simpleName
    internal lateinit var billingClient: BillingClient
    /**
     * Starts empty, but init replaces it with the stored "premiumPackageId" preference, which is
     * null when absent; a null value makes querySubscriptions skip its request.
     */
    internal var subscriptionSku: String? = ""
    /**
     * Set only by the connection listener: true after a setup that returned OK, and false again
     * after a disconnect.
     */
    private var mIsServiceConnected = false
    /**
     * Thirty days in milliseconds (30 × 86,400,000), used when the SKU's subscription period can't
     * be parsed.
     */
    private val MONTH_PERIOD_TIME = 2.592e9

    init {
        billingClient = BillingClient.newBuilder(activity).setListener(this).build()
        // Read before connecting so the queries started on a successful setup see the stored SKU.
        subscriptionSku = Common.instance.sharedPreferences.getString("premiumPackageId", null)
        retrievePurchasesAndSubscriptions()
    }

    fun initSubscriptionFlow() {
        initiatePurchaseFlow(subscriptionSku, BillingClient.SkuType.SUBS)
    }

    /**
     * Handles both fresh purchase-flow results and the stored purchases relayed by
     * onQueryPurchasesFinished. An OK result with at least one purchase hands each one to
     * handlePurchase, and an OK result with none records the user as not subscribed.
     */
    override fun onPurchasesUpdated(resultCode: Int, purchases: List<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated")
        when (resultCode) {
            BillingClient.BillingResponse.OK -> {
                if (purchases != null && purchases.isNotEmpty()) {
                    Log.i(TAG, "onPurchasesUpdated() - purchases.size: ${purchases.size}")
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                } else {
                    Log.i(TAG, "onPurchasesUpdated() - purchases is null or empty")
                    // A payment with subscribed = false and default fields, so the profile and the
                    // PremiumSubscription event both report no subscription.
                    updatePurchasePayment(createPurchasePayment(false))
                }
            }
            // Cancel and error results only report to statistics and leave the stored subscription
            // state unchanged.
            BillingClient.BillingResponse.USER_CANCELED -> {
                Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
                StatisticsManager.instance.trackSubscriptionPurchaseCanceled()
            }
            BillingClient.BillingResponse.ERROR -> {
                Log.w(TAG, "onPurchasesUpdated() got error processing request")
                StatisticsManager.instance.trackSubscriptionPurchaseFailed()
            }
            else -> Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: $resultCode")
        }
    }

    private fun retrievePurchasesAndSubscriptions() {
        Log.d(TAG, "retrievePurchases")
        // The runnable runs only after a setup that returns OK; a failed setup leaves purchases
        // unqueried.
        startServiceConnection(Runnable {
            //run once Setup succeeds
            Log.d(TAG, "Setup successful. Querying inventory.")
            queryPurchases()
            // This listener only refreshes the displayed price; recording a purchase is done by
            // the separate listener in handlePurchase.
            querySubscriptions(object : SubscriptionDetailListener {
                override fun onSkuFound(skuDetails: SkuDetails) {
                    // priceAmountMicros is in millionths of the currency unit, so 4,990,000
                    // becomes 4.99.
                    ProfileManager.instance.updateProfilePaymentPrice(skuDetails.price, skuDetails.priceAmountMicros.toFloat() / 1000000, skuDetails.priceCurrencyCode)
                    UIEventBus.instance.post(DisplayAboutToExpireDialogEvent())
                }
            })
        })
    }

    /**
     * executeOnSuccess runs inside the setup callback and only on an OK response; other codes just
     * log and leave mIsServiceConnected as it was.
     */
    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(@BillingClient.BillingResponse billingResponseCode: Int) {
                Log.d(TAG, "Setup finished. Response code: $billingResponseCode")
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true
                    executeOnSuccess?.run()
                }
            }

            override fun onBillingServiceDisconnected() {
                mIsServiceConnected = false
            }
        })
    }

    /**
     * When subscriptions aren't supported, nothing is passed on, so the previously stored
     * subscribed state stays in place.
     */
    private fun queryPurchases() {
        Log.d(TAG, "queryPurchases")
        val queryToExecute = Runnable {
            val time = System.currentTimeMillis()

            if (areSubscriptionsSupported()) {
                val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                Log.i(TAG, "Querying purchases and subscriptions elapsed time: ${System.currentTimeMillis() - time}ms; subscriptions result code: ${purchasesResult.responseCode} purchasesList.size: ${purchasesResult.purchasesList?.size}")
                if (purchasesResult.responseCode == BillingClient.BillingResponse.OK) {
                    val purchases = purchasesResult.purchasesList
                    if (purchases != null && purchases.isNotEmpty()) {
                        Log.i(TAG, "queryPurcases() - purchases.size: ${purchases.size}")
                    } else {
                        Log.i(TAG, "queryPurcases() - purchases is null or empty")
                    }
                } else {
                    Log.e(TAG, "Got an error response trying to query subscription purchases: ${purchasesResult.responseCode}")
                }

                // Called whether or not the response was OK, because onQueryPurchasesFinished does
                // the filtering.
                onQueryPurchasesFinished(purchasesResult)
            }
        }
        executeServiceRequest(queryToExecute)
    }

    /**
     * The listener may be null, in which case details are only fetched and logged. The callback is
     * asynchronous, so onSkuFound runs after this method returns.
     */
    private fun querySubscriptions(listener: SubscriptionDetailListener?) {
        Log.d(TAG, "querySubscriptions")
        executeServiceRequest(Runnable {
            // If there is no SKU or no subscription support, no request is made and no callback
            // happens.
            if (subscriptionSku != null && areSubscriptionsSupported()) {
                Log.d(TAG, "subscriptionsSku=$subscriptionSku")
                val skuList = ArrayList<String>()
                skuList.add(subscriptionSku!!)
                val params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(skuList).build()
                billingClient.querySkuDetailsAsync(params) { responseCode, skuDetailsList ->
                    Log.d(TAG, "sku details queried responseCode=$responseCode")
                    // Each returned detail triggers onSkuFound; only one SKU is requested, so this
                    // normally means one call.
                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && skuDetailsList.size != 0) {
                        for (skuDetails in skuDetailsList) {
                            Log.d(TAG, "found subscription SKU " + skuDetails.sku)
                            Log.d(TAG, "found subscription SKU " + skuDetails.price)
                            listener?.onSkuFound(skuDetails)
                        }
                    } else {
                        Log.e(TAG, "failed to get subscription SKU list.")
                    }
                }
            }
        })
    }

    /**
     * Logs and returns false for any code other than OK.
     */
    internal fun areSubscriptionsSupported(): Boolean {
        val responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (responseCode != BillingClient.BillingResponse.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: $responseCode")
        }
        return responseCode == BillingClient.BillingResponse.OK
    }

    /**
     * The purchase UI is launched from the activity given to the constructor; skuId may be null
     * when no SKU was stored.
     */
    private fun initiatePurchaseFlow(skuId: String?, billingType: String) {
        executeServiceRequest(Runnable {
            Log.d(TAG, "Launching in-app purchase flow.")
            val purchaseParams = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build()
            billingClient.launchBillingFlow(activity, purchaseParams)
        })
    }

    /**
     * Relays a successful stored-purchase result into onPurchasesUpdated, so an empty list marks
     * the user unsubscribed exactly as an empty purchase-flow result does.
     */
    private fun onQueryPurchasesFinished(result: Purchase.PurchasesResult) {
        Log.d(TAG, "onQueryPurchasesFinished")
        if (result.responseCode != BillingClient.BillingResponse.OK) {
            Log.w(TAG, "Billing client was null or result code (${result.responseCode}) was bad - quitting")
            return
        }
        Log.d(TAG, "Query inventory was successful.")
        onPurchasesUpdated(BillingClient.BillingResponse.OK, result.purchasesList)
    }

    /**
     * Purchases for other SKUs are ignored. For a match, the payment is built only when SKU
     * details arrive, because the price and the period come from them.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.d(TAG, "handlePurchase - purchase: $purchase; purchase.sku: ${purchase.sku}; subscriptionSku: $subscriptionSku")
        if (purchase.sku == subscriptionSku) {
            querySubscriptions(object : SubscriptionDetailListener {
                override fun onSkuFound(skuDetails: SkuDetails) {
                    val purchasePayment = createPurchasePayment(true, purchase, skuDetails)
                    StatisticsManager.instance.trackSubscriptionPurchaseOk(purchase.orderId, purchasePayment.priceAmount, purchasePayment.currency)
                    updatePurchasePayment(purchasePayment)
                }
            })
            // Posted right away, before the asynchronous details query above has answered.
            UIEventBus.instance.post(HideSubscriptionDialogEvent())
        }
    }

    /**
     * Persists the payment first, then broadcasts only the subscribed flag.
     */
    private fun updatePurchasePayment(purchasePayment: PurchasePayment) {
        ProfileManager.instance.updatePurchasePayment(purchasePayment)
        UIEventBus.instance.post(PremiumSubscription(purchasePayment.subscribed))
    }

    /**
     * When subscribed is true, purchase and skuDetails must both be non-null or the !! throws;
     * when it is false, both are ignored.
     */
    private fun createPurchasePayment(subscribed: Boolean, purchase: Purchase? = null, skuDetails: SkuDetails? = null): PurchasePayment {
        val purchasePayment = PurchasePayment(subscribed)
        if (subscribed) {
            purchasePayment.purchaseExpirationDate = computeExpirationTime(purchase!!, skuDetails!!)
            purchasePayment.purchaseOrderId = purchase.orderId
            purchasePayment.currency = skuDetails.priceCurrencyCode
            purchasePayment.priceAmount = skuDetails.priceAmountMicros.toFloat() / 1000000
            purchasePayment.price = skuDetails.price
            purchasePayment.purchaseToken = purchase.purchaseToken
        }
        return purchasePayment
    }

    private fun computeExpirationTime(purchase: Purchase, skuDetails: SkuDetails): Long {
        // Fallback expiry: the purchase time plus the thirty-day constant.
        var expirationDate = Date(purchase.purchaseTime + MONTH_PERIOD_TIME.toLong()) //default one month

        try {
            // subscriptionPeriod is an ISO 8601 period such as "P1M". toDurationFrom measures it
            // from the purchase instant, so a one-month period follows that calendar month's real
            // length rather than a fixed thirty days.
            val period = Period.parse(skuDetails.subscriptionPeriod)
            expirationDate = Date(purchase.purchaseTime + period.toDurationFrom(DateTime(purchase.purchaseTime)).millis)
        } catch (e: Exception) {
            // Any parse or conversion failure keeps the fallback expiry set above.
            Log.e(TAG, "Could not extract period from sku:$skuDetails", e)
        }
        return expirationDate.time
    }

    /**
     * Runs the request on the calling thread when connected. Otherwise the request becomes the
     * setup success callback, so it runs only if the reconnection returns OK.
     */
    private fun executeServiceRequest(runnable: Runnable) {
        if (mIsServiceConnected) {
            runnable.run()
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable)
        }
    }

    interface SubscriptionDetailListener {
        fun onSkuFound(skuDetails: SkuDetails)
    }

    /**
     * Singleton holder: initialize must be called before instance or instanceOf is read, or the
     * lateinit access throws.
     */
    companion object {
        lateinit var instance: PlayBillingManager
        /**
         * Exposes the instance to Java callers under the name instanceOf.
         */
        @JvmName("instanceOf") fun getInstance() = instance

        fun initialize(activity: Activity) {
            // Each call creates a new manager, which builds a new client and starts a new
            // connection.
            instance = PlayBillingManager(activity)
        }
    }
}

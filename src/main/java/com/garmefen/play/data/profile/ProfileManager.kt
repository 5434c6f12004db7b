/*
 * Keeps the app user's identity, subscription and account settings in SharedPreferences and syncs
 * a profile with the server through AuthApi. initialize() runs at startup: it records a
 * first-start time and reads the SIM operator and advertising ID. It then either registers an
 * anonymous user or reuses the stored user_id, and in both cases pushes a profile built by
 * createUserProfile(). Purchase and payment updates write preferences first and then rebuild the
 * profile from them, so the profile sent reflects the latest stored values. profileSubject replays
 * the most recent locally built profile to late subscribers.
 */
package com.garmefen.play.data.profile

import android.content.Context
import android.content.SharedPreferences
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.garmefen.play.Common
import com.garmefen.play.api.AuthApi
import com.garmefen.play.billing.PurchasePayment
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.data.application.AppStateManager
import com.garmefen.play.data.notifications.NotificationManager
import com.garmefen.play.model.CtlCallContext
import com.garmefen.play.model.UserProfile
import com.garmefen.play.ui.set

import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Used as a process-wide singleton through instance; the fields below are loaded from preferences
 * when that instance is created.
 */
class ProfileManager {

    /**
     * Every call on its service below is chained with ?., so a null service turns the request into
     * a silent no-op.
     */
    val authApi = ANRetrofit(Common.instance.apiUrl, AuthApi::class.java)

    companion object {
        private val TAG = ProfileManager::class.java.simpleName
        val instance = ProfileManager()
        // Lets Java callers write ProfileManager.instanceOf().
        @JvmName("instanceOf") fun getInstance() = instance
    }

    //region State

    val sharedPreferences: SharedPreferences = Common.instance.sharedPreferences

    /**
     * Server-assigned user id; null until anonymous registration succeeds, after which it is
     * persisted under user_id and read back here on later starts.
     */
    var userId: String? = sharedPreferences.getString("user_id", null)

    /**
     * SIM operator code read in initialize(); stays null if reading it throws.
     */
    var carrier: String? = null

    private lateinit var telephonyManager: TelephonyManager

    /**
     * Read once in initialize() and copied into every profile built by createUserProfile().
     */
    private var advertiserId: String? = null

    var accessToken: String? = sharedPreferences.getString("auth_access_token", null)

    // key: stationId, value: phone number
    private var phones = HashMap<String, String?>()

    /**
     * Holds only the last profile, so a late subscriber still gets the current one. It is replaced
     * in initialize(), so subscribers must subscribe after that call.
     */
    var profileSubject = ReplaySubject.createWithSize<UserProfile>(1)

    private val KEY_SUBSCRIBED = "user_subscribed"

    private val KEY_SUBSCRIPTION_PRICE = "user_subscribtion_price"

    private val KEY_SUBSCRIPTION_PRICE_AMOUNT = "user_subscription_price_amount"

    private val KEY_SUBSCRIPTION_PRICE_CURRENCY_CODE = "user_subscription_price_currency_code"

    private val KEY_PURCHASE_ID = "purchase_id"

    private val KEY_PURCHASE_EXPIRATION_DATE = "purchase_expiration_date"

    private val KEY_PURCHASE_TOKEN = "purchase_token"

    private val KEY_AUTH_REFRESH_TOKEN = "auth_refresh_token"

    private val KEY_AUTH_ID_TOKEN = "auth_id_token"

    private val KEY_AUTH_USER_NAME = "auth_user_name"

    private val KEY_AUTH_USER_CODE = "auth_user_code"

    private val KEY_EULA_AGREED = "auth_eula_agreed"

    private val TAG = ProfileManager::class.simpleName

    //endregion

    //region Startup initialization

    fun initialize() {
        // Runs first so the free-plan day count has a start time; it writes only when no timestamp
        // exists yet.
        saveFirstStartTimestamp()
        telephonyManager = Common.instance.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        try {
            this.carrier = telephonyManager.simOperator
        } catch (e: Exception) {
            Log.e(TAG, "error reading sim operator", e)
        }

        try {
            advertiserId = getAdvertisingId()
            Log.d(TAG, "gaid=$advertiserId")
        } catch (e: Exception) {
            Log.e(TAG, "error reading gaid", e)
        }

        // A fresh subject replaces any earlier one, dropping the profile replayed from a previous
        // run.
        profileSubject = ReplaySubject.createWithSize<UserProfile>(1)
        // With no stored id the app registers anonymously first; the profile push waits for the
        // new id because createUserProfile() copies userId.
        if (userId == null) {
            Log.d(TAG, "registerAnonymous")
            authApi.service
                ?.registerAnonymous(getAdvertisingId())
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(Schedulers.computation())
                ?.subscribe({
                    this@ProfileManager.userId = it.id
                    Log.d(TAG, "uid=$userId")
                    sharedPreferences.set("user_id", userId)
                    // Both calls come after the id is saved, so each of them sees the new id.
                    NotificationManager.instance.updateTokenOnServer()
                    callUpdateProfile()
                }, {
                    Log.e(TAG, "uid request failed", it)
                    // Terminates the subject; RxJava ignores any later onNext on it until
                    // initialize() creates a new one.
                    profileSubject.onError(it)
                })

        } else {
            Log.d(TAG, "existing uid=$userId")
            NotificationManager.instance.updateTokenOnServer()
            callUpdateProfile()
        }
    }

    /**
     * Returns null when Play services is missing, throws, or the info has no readable id; each
     * failure is only printed, never rethrown.
     */
    fun getAdvertisingId(): String? {
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(
                Common.instance.context
            )
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var advertisingId = adInfo?.let {
            return@let try {
                it.id
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        Log.d(TAG, "adevertisingId=$advertisingId")
        return advertisingId
    }

    //endregion

    //region Update user profile

    fun updatePurchasePayment(purchasePayment: PurchasePayment) {
        // Each field gets its own apply(). callUpdateProfile() can read them back at once because
        // apply() updates the in-memory preferences immediately.
        sharedPreferences.edit().putBoolean(KEY_SUBSCRIBED, purchasePayment.subscribed).apply()
        sharedPreferences.edit().putString(KEY_SUBSCRIPTION_PRICE, purchasePayment.price).apply()
        sharedPreferences.edit().putFloat(KEY_SUBSCRIPTION_PRICE_AMOUNT, purchasePayment.priceAmount).apply()
        sharedPreferences.edit().putString(KEY_SUBSCRIPTION_PRICE_CURRENCY_CODE, purchasePayment.currency).apply()
        sharedPreferences.edit().putString(KEY_PURCHASE_ID, purchasePayment.purchaseOrderId).apply()
        sharedPreferences.edit().putLong(KEY_PURCHASE_EXPIRATION_DATE, purchasePayment.purchaseExpirationDate).apply()
        sharedPreferences.edit().putString(KEY_PURCHASE_TOKEN, purchasePayment.purchaseToken).apply()
        callUpdateProfile()
    }

    /**
     * Asks the server for the number to dial for a station and hands it to action on a computation
     * thread. On success the number is cached per station. On error, or after 5 seconds, the
     * cached number is used, falling back to the phone argument. Example: a first call for station
     * A that times out passes phone; after a success returning X, a later timeout for A passes X.
     */
    fun notifyCTLCall(stationId: String?, phone: String?, action: (String?) -> Unit) {
        val context = CtlCallContext()
        context.stationId = stationId
        context.number = phone
        var phoneNr: String? = null
        authApi.service
            ?.notifyCTLCall(context)
            ?.timeout(5, TimeUnit.SECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({
                Log.d(TAG, "Received for station: $stationId the phoneNr:${it.number}")
                phoneNr = it.number
                action(phoneNr)
                // A null stationId still reaches action but is not cached.
                stationId?.let {
                    phones[it] = phoneNr
                }
            }, {
                Log.e(TAG, "Error or timeout occurred while trying to retrieve CTL number for station: $stationId", it)
                // A null stationId finds nothing in the cache, so phone is used.
                phoneNr = phones[stationId] ?: phone
                action(phoneNr)
            })
    }

    /**
     * Waits for the first mobile connection type reported by AppStateManager, then calls the
     * Payfone authentication once per call of this method; the outcome is only logged.
     */
    fun callPayphoneAuthenticate() {
        AppStateManager.instance.subscribeToConnectivityType()
            ?.filter {
                AppStateManager.instance.isNetworkMobileConnectionType(it)
            }
            ?.take(1)
            ?.subscribe({ connectionType ->
                authApi.service?.authenticateWithPayfone()
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(Schedulers.computation())
                    ?.subscribe(
                    { Log.d(TAG, "PayPhone authenticate success") }
                    ) { Log.e(TAG, "PayPhone authenticate failed") }
            }
            ) { Log.e(TAG, "Failed to retrieve connectivity type", it) }
    }
    //endregion

    //region User Profile data

    fun getDaysUntilFreePlanExpires(): Long {
        // Days are truncated to whole days by TimeUnit.convert. With no stored first start, now is
        // the default and the full limit is returned. Example: 3 days 20 hours after first start
        // gives 15 - 3 = 12; after 20 days the result is -5.
        val now = System.currentTimeMillis()
        val firstStart = Common.instance.sharedPreferences.getLong("first start", now)
        val diff = now - firstStart
        val diffInDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
        return FREE_PLAN_DAYS_LIMIT - diffInDays
    }

    /**
     * Property form of isSubscribed() for Java callers.
     */
    @get:JvmName("isSubscribedOf") val isSubscribed get() = isSubscribed()
    fun isSubscribed(): Boolean {
        return sharedPreferences.getBoolean(KEY_SUBSCRIBED, false)
    }

    fun showPremiumLabel(premium: Boolean): Boolean {
        // True only for premium items while the user has no stored subscription.
        return !ProfileManager.instance.isSubscribed() && premium
    }

    /**
     * Length of the free plan in days, subtracted from in getDaysUntilFreePlanExpires().
     */
    val FREE_PLAN_DAYS_LIMIT = 15

    /**
     * Returns false in every case, independent of getDaysUntilFreePlanExpires().
     */
    fun isInFreePlanPeriod(): Boolean {
        return false
    }

    @get:JvmName("isEligibleForSubscribeAlertOf") val isEligibleForSubscribeAlert get() = isEligibleForSubscribeAlert()
    /**
     * Since isInFreePlanPeriod() returns false, this is false for every user as the code stands.
     */
    fun isEligibleForSubscribeAlert(): Boolean {
        return !isSubscribed() && isInFreePlanPeriod()
    }

    fun getProfilePaymentPrice(): String {
        // Empty string when no price has been stored.
        return sharedPreferences.getString(KEY_SUBSCRIPTION_PRICE, "") ?: ""
    }

    private fun getProfilePaymentPriceAmount(): Float {
        return sharedPreferences.getFloat(KEY_SUBSCRIPTION_PRICE_AMOUNT, 0F)
    }

    private fun getProfilePaymentPriceCurrencyCode(): String {
        return sharedPreferences.getString(KEY_SUBSCRIPTION_PRICE_CURRENCY_CODE, "") ?: ""
    }

    /**
     * Stores the display price and its numeric parts without pushing a profile; the next profile
     * build picks them up.
     */
    fun updateProfilePaymentPrice(price: String, priceAmount: Float, priceCurrencyCode: String) {
        sharedPreferences.edit().putString(KEY_SUBSCRIPTION_PRICE, price).apply()
        sharedPreferences.edit().putFloat(KEY_SUBSCRIPTION_PRICE_AMOUNT, priceAmount).apply()
        sharedPreferences.edit().putString(KEY_SUBSCRIPTION_PRICE_CURRENCY_CODE, priceCurrencyCode).apply()
    }

    /**
     * Does nothing until a user id exists. The phone number goes only into this upload; it is
     * neither stored locally nor emitted on profileSubject.
     */
    fun updateProfileWithPhoneNumber(phoneNumber: String?) {
        userId?.let {
            val userProfile = createUserProfile()
            userProfile.phoneNumber = phoneNumber
            updateProfile(userProfile)
        }
    }

    private fun createUserProfile(): UserProfile {
        val userProfile = UserProfile()
        userProfile.id = userId
        userProfile.advertisingIdentifier = advertiserId
        userProfile.purchaseReceiptId = getPurchaseId()
        userProfile.purchaseExpirationDate = getPurchaseExpirationDate()
        userProfile.phoneCarrier = carrier
        // Read fresh from the AppsFlyer SDK on each build.
        userProfile.appsFlyerDeviceId = AppsFlyerLib.getInstance().getAppsFlyerUID(Common.instance.context)
        userProfile.androidPurchaseToken = getPurchaseToken()
        userProfile.subscriptionCurrency = getProfilePaymentPriceCurrencyCode()
        // The float is sent as text, for example 0.0 when nothing was stored.
        userProfile.subscriptionPrice = getProfilePaymentPriceAmount().toString()
        return userProfile
    }

    private fun saveFirstStartTimestamp() {
        if (!Common.instance.sharedPreferences.contains("first start")) {
            Common.instance.sharedPreferences.edit().putLong("first start", System.currentTimeMillis()).apply()
        }
    }

    private fun getPurchaseId(): String? {
        return sharedPreferences.getString(KEY_PURCHASE_ID, null)
    }

    private fun getPurchaseExpirationDate(): Date? {
        // 0 stands for no stored expiry and yields null.
        val dateLong = sharedPreferences.getLong(KEY_PURCHASE_EXPIRATION_DATE, 0)
        if (dateLong != 0L) {
            return Date(dateLong)
        }
        return null
    }

    private fun getPurchaseToken(): String? {
        return sharedPreferences.getString(KEY_PURCHASE_TOKEN, null)
    }

    /**
     * Publishes locally before the server call, so subscribers get the profile even if the upload
     * fails.
     */
    private fun callUpdateProfile() {
        val userProfile = createUserProfile()
        profileSubject.onNext(userProfile)
        updateProfile(userProfile)
    }

    private fun updateProfile(userProfile: UserProfile) {
        authApi.service
            ?.updateProfile(userProfile)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.computation())
            ?.subscribe({
                Log.d(TAG, "user profile updated on server")
                Log.d(TAG, "update uid=" + userProfile.id)
                // Only a non-empty id overwrites the stored one, so a profile built without an id
                // leaves user_id intact.
                if (!TextUtils.isEmpty(userProfile.id)) {
                    userId = userProfile.id
                    sharedPreferences.edit().putString("user_id", userId).apply()
                }
            }, {
                Log.e(TAG, "could not update profile", it)
            })

    }

    //endregion

    //region Country

    @get:JvmName("countryIsoOf") val countryIso get() = getCountryIso()
    /**
     * Reads the value written by setCountry().
     */
    fun getCountryIso(): String? {
        return Common.instance.sharedPreferences.getString("selectedCountryIso", null)
    }

    @get:JvmName("countryNameOf") val countryName get() = getCountryName()
    fun getCountryName(): String? {
        return Common.instance.sharedPreferences.getString("selectedCountryName", null)
    }

    fun getAuthUserName(): String? {
        return Common.instance.sharedPreferences.getString(KEY_AUTH_USER_NAME, null)
    }

    fun setAuthUserName(value: String?) {
        Common.instance.sharedPreferences.edit().putString(KEY_AUTH_USER_NAME, value).apply()
    }

    fun getAuthUserCode(): String? {
        return Common.instance.sharedPreferences.getString(KEY_AUTH_USER_CODE, null)
    }

    fun setAuthUserCode(value: String?) {
        Common.instance.sharedPreferences.edit().putString(KEY_AUTH_USER_CODE, value).apply()
    }

    @get:JvmName("isEulaAgreedOf") val isEulaAgreed get() = isEulaAgreed()
    fun isEulaAgreed(): Boolean {
        return sharedPreferences.getBoolean(KEY_EULA_AGREED, false)
    }

    fun setEulaAgreed(value: Boolean) {
        Common.instance.sharedPreferences.edit().putBoolean(KEY_EULA_AGREED, value).apply()
    }

    fun setAuthAccessToken(value: String?) {
        // Updates the field along with the preference, so current readers see the new token
        // without reloading.
        this.accessToken = value
        Common.instance.sharedPreferences.edit().putString("auth_access_token", value).apply()
    }

    fun setAuthRefreshToken(value: String?) {
        Common.instance.sharedPreferences.edit().putString(KEY_AUTH_REFRESH_TOKEN, value).apply()
    }

    fun setAuthIdToken(value: String?) {
        Common.instance.sharedPreferences.edit().putString(KEY_AUTH_ID_TOKEN, value).apply()
    }

    /**
     * Stores both values under the keys that getCountryIso() and getCountryName() read back.
     */
    fun setCountry(name: String?, iso: String?) {
        Common.instance.sharedPreferences.set("selectedCountryIso", iso)
        Common.instance.sharedPreferences.set("selectedCountryName", name)
    }

    //endregion
}

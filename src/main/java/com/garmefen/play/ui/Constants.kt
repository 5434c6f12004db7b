/*
 * Top-level compile-time string constants shared across the ui package. They cover key names for
 * ids, events, settings, counters and the chosen country, then four numbered onboarding pages with
 * an icon, header text, footer text and image name each, then stream and station keys. Because
 * each is a const val, its value is inlined where it is used, so changing a value changes the text
 * that every user of it passes.
 */
package com.garmefen.play.ui

const val KEY_NOTIFICATION_RESOURCE_ID = "resource_id"
const val KEY_NOTIFICATION_RESOURCE_TYPE = "resource_type"

const val KEY_ID = "id"
const val KEY_EVENT = "event"
const val KEY_CONTENT_TYPE = "contentType"

const val KEY_LANGUAGE = "language"

const val KEY_TUTORIAL_ZENO_BROADCAST_SHOWN: String = "tutorialZenoBroadcastShown"
const val KEY_NETWORK_DOWNLOAD_WARNING_SHOWN: String = "networkDownloadWarningShown"

const val KEY_USER_ID = "user_id"
const val KEY_AUTH_ACCESS_TOKEN = "auth_access_token"

const val KEY_PHONE = "phone"

const val KEY_PREMIUM_PACKAGE_ID = "premiumPackageId"

const val KEY_YOUTUBE_API_KEY = "youtubeApiKey"

/**
 * The value contains a space, unlike its neighbours, so code that reads it must use this constant
 * rather than a retyped string.
 */
const val KEY_FIRST_START_TIMESTAMP: String = "first start"
const val KEY_START_APP_COUNTER: String = "start_App_counter"
const val KEY_ONBOARDING_SHOWN: String = "onBoardingShown"

const val KEY_SHOW_VIDEOS_TAB: String = "show_videos_tab"

const val KEY_DISABLED_DOWNLOAD: String = "disabled_download"

const val KEY_THEME: String = "key_theme"

const val KEY_SMS_AUTH_SKIP_COUNTER: String = "sms_auth_skip_counter"

const val KEY_SELECTED_COUNTRY_NAME: String = "selectedCountryName"
const val KEY_SELECTED_COUNTRY_ISO: String = "selectedCountryIso"

/**
 * Each of the four groups below runs from page 1 to page 4. Adding a page means adding an entry to
 * every group, using the same ic_ prefix style that CountryUtils uses for flag names.
 */
const val ONBOARDING_PAGE_ICON_1: String = "ic_onboarding_page_1_icon"
const val ONBOARDING_PAGE_ICON_2: String = "ic_onboarding_page_2_icon"
const val ONBOARDING_PAGE_ICON_3: String = "ic_onboarding_page_3_icon"
const val ONBOARDING_PAGE_ICON_4: String = "ic_onboarding_page_4_icon"

const val ONBOARDING_PAGE_HEADER_TEXT_1: String = "an_onboarding_page_1_header_text"
const val ONBOARDING_PAGE_HEADER_TEXT_2: String = "an_onboarding_page_2_header_text"
const val ONBOARDING_PAGE_HEADER_TEXT_3: String = "an_onboarding_page_3_header_text"
const val ONBOARDING_PAGE_HEADER_TEXT_4: String = "an_onboarding_page_4_header_text"

const val ONBOARDING_PAGE_FOOTER_TEXT_1: String = "an_onboarding_page_1_footer_text"
const val ONBOARDING_PAGE_FOOTER_TEXT_2: String = "an_onboarding_page_2_footer_text"
const val ONBOARDING_PAGE_FOOTER_TEXT_3: String = "an_onboarding_page_3_footer_text"
const val ONBOARDING_PAGE_FOOTER_TEXT_4: String = "an_onboarding_page_4_footer_text"

const val ONBOARDING_PAGE_IMAGE_1: String = "ic_onboarding_page_1_image"
const val ONBOARDING_PAGE_IMAGE_2: String = "ic_onboarding_page_2_image"
const val ONBOARDING_PAGE_IMAGE_3: String = "ic_onboarding_page_3_image"
const val ONBOARDING_PAGE_IMAGE_4: String = "ic_onboarding_page_4_image"




const val KEY_STREAM_ID: String = "stream_id"
const val KEY_STATION_ID: String = "station_id"
/**
 * Unlike the other keys, this value uses a dot as its separator.
 */
const val KEY_STATION_NAME: String = "station.name"

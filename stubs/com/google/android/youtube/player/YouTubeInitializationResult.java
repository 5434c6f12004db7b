// Stands in for the YouTube Android Player API's YouTubeInitializationResult (com.google.android.youtube.player).
package com.google.android.youtube.player;

/**
 * Has no values here, unlike the YouTube API, which names each initialization outcome.
 */
public enum YouTubeInitializationResult {}

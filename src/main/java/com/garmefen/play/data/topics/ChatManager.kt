package com.garmefen.play.data.topics

import android.util.Log
import com.garmefen.play.Common
import com.garmefen.play.api.TopicsApi
import com.garmefen.play.data.ANRetrofit
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes the user to the topic of a station's chat, so new comments on it are pushed.
 */
class ChatManager {
    private val topicsApi = ANRetrofit(Common.instance.apiUrl, TopicsApi::class.java)

    companion object {
        val TAG = ChatManager::class.java.simpleName
        val instance = ChatManager()
    }

    fun subscribeToChat(topicId: String?) {
        if (topicId == null) return
        topicsApi.service?.subscribe(topicId)
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(
                Action { Log.d(TAG, "subscribed to $topicId") },
                Consumer<Throwable> { Log.e(TAG, "subscribe to $topicId failed", it) }
            )
    }
}

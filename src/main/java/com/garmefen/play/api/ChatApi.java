/*
 * Retrofit interface for chat topics. It fetches a topic, lists and posts its comments, and
 * reports a comment. Topics are addressed by String ids, while reported comments use a Long id.
 */
package com.garmefen.play.api;

import com.garmefen.play.model.ChatComment;
import com.garmefen.play.model.ChatTopic;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

@SuppressWarnings("unused")
public interface ChatApi {

    @GET("chat/topic/{id}")
    Observable<ChatTopic> getTopicById(@Path("id") String id);

    @GET("chat/topic/{id}/comments")
    Observable<List<ChatComment>> getCommentsForTopic(@Path("id") String id,
                                                      @Query("limit") Integer limit);

    @POST("chat/topic/{id}/comments")
    Observable<ChatComment> postComment(@Path("id") String id,
                                        @Body ChatComment comment);

    @PUT("chat/report/comment/{id}")
    Completable reportComment(@Path("id") Long id,
                              @Query("reason") String reason);
}

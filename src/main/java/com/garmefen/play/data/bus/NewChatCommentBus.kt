/*
 * A ChatEvent pairing a topic id with one parsed ChatComment.
 */
package com.garmefen.play.data.bus

import com.garmefen.play.model.ChatComment

class NewChatCommentBus(val topicId: String, val comment: ChatComment) : ChatEvent()

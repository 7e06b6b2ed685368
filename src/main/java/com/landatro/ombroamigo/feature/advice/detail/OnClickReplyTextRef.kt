package com.landatro.ombroamigo.feature.advice.detail

import com.landatro.ombroamigo.domain.entity.MessageReply
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Passes the position and the MessageReply, in that order, to the activity's onClickReplyText.
 */
internal class OnClickReplyTextRef(receiver: Any) : FunctionReferenceImpl(2, receiver, AdviceDetailActivity::class.java, "onClickReplyText", "onClickReplyText(ILcom/landatro/ombroamigo/domain/entity/MessageReply;)V", 0), (Int, MessageReply) -> Unit {
    fun onClickReplyText2(position: Int, reply: MessageReply) {
        (receiver as AdviceDetailActivity).onClickReplyText(position, reply)
    }

    override fun invoke(position: Int, reply: MessageReply) {
        onClickReplyText2(position, reply)
    }
}

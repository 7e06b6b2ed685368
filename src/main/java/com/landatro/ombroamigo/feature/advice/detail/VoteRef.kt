package com.landatro.ombroamigo.feature.advice.detail

import com.landatro.ombroamigo.domain.entity.VoteType
import com.landatro.ombroamigo.feature.advice.detail.model.CommentUiModel
import kotlin.jvm.internal.FunctionReferenceImpl
import viewmodel.AdviceViewModel

/**
 * Two-argument callback that hands the comment and VoteType to vote unchanged. Arity 2 must stay
 * in step with the signature string.
 */
internal class VoteRef(receiver: Any) : FunctionReferenceImpl(2, receiver, AdviceViewModel::class.java, "vote", "vote(Lcom/landatro/ombroamigo/feature/advice/detail/model/CommentUiModel;Lcom/landatro/ombroamigo/domain/entity/VoteType;)V", 0), (CommentUiModel, VoteType) -> Unit {
    fun vote2(comment: CommentUiModel, voteType: VoteType) {
        (receiver as AdviceViewModel).vote(comment, voteType)
    }

    override fun invoke(comment: CommentUiModel, voteType: VoteType) {
        vote2(comment, voteType)
    }
}

package com.landatro.ombroamigo.feature.advice.detail

import com.landatro.ombroamigo.feature.advice.detail.model.CommentUiModel
import kotlin.jvm.internal.FunctionReferenceImpl
import viewmodel.AdviceViewModel

/**
 * One-argument callback. Arity 1 and the signature string must stay in step with
 * onClickComment(CommentUiModel).
 */
internal class OnClickCommentRef(receiver: Any) : FunctionReferenceImpl(1, receiver, AdviceViewModel::class.java, "onClickComment", "onClickComment(Lcom/landatro/ombroamigo/feature/advice/detail/model/CommentUiModel;)V", 0), (CommentUiModel) -> Unit {
    fun onClickComment2(comment: CommentUiModel) {
        (receiver as AdviceViewModel).onClickComment(comment)
    }

    override fun invoke(comment: CommentUiModel) {
        onClickComment2(comment)
    }
}

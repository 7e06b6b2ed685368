package com.landatro.ombroamigo.feature.advice.detail

import kotlin.jvm.internal.FunctionReferenceImpl
import viewmodel.AdviceViewModel

/**
 * Bound to one AdviceViewModel, so every invoke calls fetchComments on that same instance.
 */
internal class FetchCommentsRef(receiver: Any) : FunctionReferenceImpl(0, receiver, AdviceViewModel::class.java, "fetchComments", "fetchComments()V", 0), () -> Unit {
    fun callFetchComments() {
        (receiver as AdviceViewModel).fetchComments()
    }

    override fun invoke() {
        callFetchComments()
    }
}

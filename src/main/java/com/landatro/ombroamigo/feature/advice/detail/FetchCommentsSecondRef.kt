package com.landatro.ombroamigo.feature.advice.detail

import kotlin.jvm.internal.FunctionReferenceImpl
import viewmodel.AdviceViewModel

/**
 * Same target as FetchCommentsRef: each invoke calls fetchComments on the bound view model.
 */
internal class FetchCommentsSecondRef(receiver: Any) : FunctionReferenceImpl(0, receiver, AdviceViewModel::class.java, "fetchComments", "fetchComments()V", 0), () -> Unit {
    fun callFetchCommentsSecond() {
        (receiver as AdviceViewModel).fetchComments()
    }

    override fun invoke() {
        callFetchCommentsSecond()
    }
}

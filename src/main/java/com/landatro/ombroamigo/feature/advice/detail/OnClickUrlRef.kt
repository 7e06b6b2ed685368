package com.landatro.ombroamigo.feature.advice.detail

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnClickUrlRef(receiver: Any) : FunctionReferenceImpl(1, receiver, AdviceDetailActivity::class.java, "onClickUrl", "onClickUrl(Ljava/lang/String;)Z", 0), (String) -> Boolean {
    fun onClickUrl2(url: String): Boolean {
        // Unlike the other callbacks, this returns the activity's Boolean result to the caller
        // unchanged.
        return (receiver as AdviceDetailActivity).onClickUrl(url)
    }

    override fun invoke(url: String): Boolean {
        return onClickUrl2(url)
    }
}

package com.landatro.ombroamigo.feature.advice.detail

import kotlin.jvm.internal.FunctionReferenceImpl
import viewmodel.AdviceViewModel

/**
 * Bound to one AdviceViewModel, so taps on the advice always reach that instance's onClickAdvice.
 */
internal class OnClickAdviceRef(receiver: Any) : FunctionReferenceImpl(0, receiver, AdviceViewModel::class.java, "onClickAdvice", "onClickAdvice()V", 0), () -> Unit {
    fun callOnClickAdvice() {
        (receiver as AdviceViewModel).onClickAdvice()
    }

    override fun invoke() {
        callOnClickAdvice()
    }
}

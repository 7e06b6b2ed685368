package com.landatro.ombroamigo.feature.advice.detail

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument callback bound to one AdviceDetailActivity. Its arity and signature string must
 * match showDeleteAdviceDialog().
 */
internal class ShowDeleteAdviceDialogRef(receiver: Any) : FunctionReferenceImpl(0, receiver, AdviceDetailActivity::class.java, "showDeleteAdviceDialog", "showDeleteAdviceDialog()V", 0), () -> Unit {
    fun callShowDeleteAdviceDialog() {
        (receiver as AdviceDetailActivity).showDeleteAdviceDialog()
    }

    override fun invoke() {
        callShowDeleteAdviceDialog()
    }
}

package com.landatro.ombroamigo.feature.advice.detail

import kotlin.jvm.internal.AdaptedFunctionReference

/**
 * onClickVotePoll returns a value, and this adapted reference discards it to fit (Int) -> Unit.
 */
internal class OnClickVotePollRef(receiver: Any) : AdaptedFunctionReference(1, receiver, AdviceDetailActivity::class.java, "onClickVotePoll", "onClickVotePoll(I)Lkotlin/Unit;", 8), (Int) -> Unit {
    fun onClickVotePoll2(option: Int) {
        (receiver as AdviceDetailActivity).onClickVotePoll(option)
    }

    override fun invoke(option: Int) {
        onClickVotePoll2(option)
    }
}

package com.landatro.ombroamigo.feature.advice.detail

import com.landatro.ombroamigo.feature.common.model.UserUiModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Unlike the comment callbacks, this targets AdviceDetailActivity, and the cast throws if the
 * receiver is anything else.
 */
internal class OnClickProfileRef(receiver: Any) : FunctionReferenceImpl(1, receiver, AdviceDetailActivity::class.java, "onClickProfile", "onClickProfile(Lcom/landatro/ombroamigo/feature/common/model/UserUiModel;)V", 0), (UserUiModel) -> Unit {
    fun onClickProfile2(user: UserUiModel) {
        (receiver as AdviceDetailActivity).onClickProfile(user)
    }

    override fun invoke(user: UserUiModel) {
        onClickProfile2(user)
    }
}

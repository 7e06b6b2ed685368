package com.landatro.ombroamigo.feature.advice.detail

import com.landatro.ombroamigo.feature.advice.detail.model.ItemAdviceDetailUiModel
import kotlin.jvm.internal.FunctionReferenceImpl
import viewmodel.AdviceViewModel

/**
 * Forwards the highlighted item to onItemHighlighted on the view model captured at construction,
 * for every call.
 */
internal class OnItemHighlightedRef(receiver: Any) : FunctionReferenceImpl(1, receiver, AdviceViewModel::class.java, "onItemHighlighted", "onItemHighlighted(Lcom/landatro/ombroamigo/feature/advice/detail/model/ItemAdviceDetailUiModel;)V", 0), (ItemAdviceDetailUiModel) -> Unit {
    fun onItemHighlighted2(item: ItemAdviceDetailUiModel) {
        (receiver as AdviceViewModel).onItemHighlighted(item)
    }

    override fun invoke(item: ItemAdviceDetailUiModel) {
        onItemHighlighted2(item)
    }
}

package com.landatro.ombroamigo.feature.advice.detail

import com.landatro.ombroamigo.widget.richedit.RichEditFormatType
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Relays a rich-edit format change to the activity, passing the format type and Boolean flag
 * through unchanged in that order.
 */
internal class OnChangeTextStyleRef(receiver: Any) : FunctionReferenceImpl(2, receiver, AdviceDetailActivity::class.java, "onChangeTextStyle", "onChangeTextStyle(Lcom/landatro/ombroamigo/widget/richedit/RichEditFormatType;Z)V", 0), (RichEditFormatType, Boolean) -> Unit {
    fun onChangeTextStyle2(formatType: RichEditFormatType, enabled: Boolean) {
        (receiver as AdviceDetailActivity).onChangeTextStyle(formatType, enabled)
    }

    override fun invoke(formatType: RichEditFormatType, enabled: Boolean) {
        onChangeTextStyle2(formatType, enabled)
    }
}

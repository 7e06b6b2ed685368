/*
 * Renders a mixed list of advice, comment and loader rows by registering one delegate per row type
 * and then handing over the initial items.
 */
package com.landatro.ombroamigo.feature.quaviren.detail.comments.ui

import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter
import app.quaviren.delegates.AdviceDelegate
import app.quaviren.delegates.CommentDelegate
import app.base.LoaderDelegate

class CommentsAdapter(items: List<Any>, listener: OnAdviceClickListener) : ListDelegationAdapter<List<Any>>() {
    init {
        delegatesManager
                .addDelegate(AdviceDelegate(listener))
                .addDelegate(CommentDelegate(listener))
                .addDelegate(LoaderDelegate())

        setItems(items)
    }

    /**
     * Both clickable row delegates share this callback.
     */
    interface OnAdviceClickListener {
        fun onAdviceClick(id: String)
    }
}

package app.quaviren.ui

import app.quaviren.adapter.CauseDelegate
import app.quaviren.adapter.TimelineDelegate
import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter

class QuavirenAdapter(items: List<Any>, listener: CauseListener) : ListDelegationAdapter<List<Any>>() {

    /**
     * Each item goes to the delegate that claims its type: Quaviren to CauseDelegate,
     * AccountChange to TimelineDelegate.
     */
    init {
        delegatesManager.addDelegate(CauseDelegate(listener))
                .addDelegate(TimelineDelegate())
        setItems(items)
    }

    interface CauseListener {

        fun onAdviceClick(adviceId: String)

        fun onTextLongClick(text: String)
    }

}

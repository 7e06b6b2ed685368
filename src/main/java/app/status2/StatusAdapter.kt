/*
 * Builds the status dialog's list adapter. Group headers go to TitleDelegate, and statuses go to
 * StatusDelegate, which forwards taps to the given listener.
 */
package app.status2

import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter
import app.model.Status
import app.status.delegate.StatusDelegate
import app.status.delegate.TitleDelegate

class StatusAdapter(items: List<Any>, listener: OnStatusClickListener) : ListDelegationAdapter<List<Any>>() {

    interface OnStatusClickListener {
        fun onStatusClick(status: Status)
    }

    init {
        delegatesManager.addDelegate(TitleDelegate())
                .addDelegate(StatusDelegate(listener))

        this.items = items
    }


}

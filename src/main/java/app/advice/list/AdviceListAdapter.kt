/*
 * Builds the advice list adapter from a mixed list of items, registering one delegate per row kind
 * and giving the same listener to the delegates that need click, retry or refresh callbacks.
 */
package app.advice.list

import app.advice.delegate.AdviceDelegate
import app.advice.status.AdDelegate
import app.advice.status.ConnectionErrorDelegate
import app.advice.status.ErrorDelegate
import app.advice.status.ServerErrorDelegate
import app.base.LoaderDelegate
import app.model.Advice
import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter
import io.reactivex.Observable

class AdviceListAdapter(
        items: List<Any>,
        adviceListListener: AdviceListAdapter.AdviceListListener)
    : ListDelegationAdapter<List<Any>>() {

    init {
        // The delegates manager picks the first registered delegate whose isForViewType matches,
        // so ConnectionErrorDelegate, which accepts only UnknownHostException, is added before the
        // delegates that accept any Throwable.
        delegatesManager.addDelegate(AdDelegate())
                .addDelegate(AdviceDelegate(adviceListListener))
                .addDelegate(ConnectionErrorDelegate(adviceListListener))
                .addDelegate(ServerErrorDelegate(adviceListListener))
                .addDelegate(ErrorDelegate(adviceListListener))
                .addDelegate(LoaderDelegate())

        setItems(items)
    }

    /**
     * Implemented by the list's host: openAdvice runs when an advice row is clicked, retry when an
     * error row is clicked, and refreshSignal supplies the ticks that make advice rows recompute
     * their date.
     */
    interface AdviceListListener {

        fun openAdvice(advice: Advice)

        fun retry()

        fun refreshSignal(): Observable<Unit>
    }
}

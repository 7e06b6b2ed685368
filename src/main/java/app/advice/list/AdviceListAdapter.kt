package app.advice.list

import app.advice.delegate.AdviceDelegate
import app.advice.status.AdDelegate
import app.advice.status.ConnectionErrorDelegate
import app.advice.status.ErrorDelegate
import app.advice.status.ServerErrorDelegate
import app.base.LoaderDelegate
import app.base.delegate.DelegateListAdapter
import app.model.Advice
import io.reactivex.Observable

class AdviceListAdapter(
        items: List<Any>,
        adviceListListener: AdviceListAdapter.AdviceListListener)
    : DelegateListAdapter<List<Any>>() {

    /**
     * ConnectionErrorDelegate, ServerErrorDelegate and ErrorDelegate all accept an
     * UnknownHostException, and the last two accept any Throwable. Which one renders an error
     * depends on how delegates handles overlapping matches, so change this order with care.
     */
    init {
        delegates.add(AdDelegate())
                .add(AdviceDelegate(adviceListListener))
                .add(ConnectionErrorDelegate(adviceListListener))
                .add(ServerErrorDelegate(adviceListListener))
                .add(ErrorDelegate(adviceListListener))
                .add(LoaderDelegate())

        setItems(items)
    }

    interface AdviceListListener {

        fun openAdvice(advice: Advice)

        fun retry()

        val refreshSignal: Observable<Unit>
    }
}

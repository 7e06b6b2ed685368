/*
 * Loads a user's denounce history and hands the view one list, with causes and timeline entries
 * merged and sorted newest first. It also translates a text while a progress dialog is shown. Both
 * streams are added to the shared disposables. attachView binds viewBinder to the view, and
 * loadDenounces composes that same instance into its stream.
 */
package app.quaviren.presenter

import app.model.AccountChange
import app.model.DenounceCause as Quaviren
import app.model.DenounceHistory as QuavirenData
import app.repository.TranslationRepository
import app.repository.UserRepository
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.functions.Function
import java.util.Comparator
import java.util.Date
import loading.LoadingTransformer
import presenter.BasePresenter

class QuavirenPresenter(private val quavirenSource: UserRepository, private val translationSource: TranslationRepository) : BasePresenter<QuavirenView>() {

    private val viewBinder = LoadingTransformer<List<Any>>()

    override fun attachView(view: QuavirenView) {
        super.attachView(view)
        disposables.add(viewBinder.bind(view))
    }

    fun loadDenounces(userId: String) {
        disposables.add(quavirenSource.getDenounceHistory(userId)
                .map(QuavirenMerger)
                .compose(RxUtils.singleSchedulers())
                .compose(viewBinder)
                .subscribe({ list ->
                    view?.showDenounces(list)
                }, { e ->
                    view?.showError(e)
                })
        )
    }

    fun translate(text: String) {
        // doOnSubscribe shows the dialog, and doFinally hides it on success, error or disposal
        // alike.
        disposables.add(translationSource.translate(text)
                .compose(RxUtils.singleSchedulers())
                .doOnSubscribe { view?.showProgressDialog() }
                .doFinally { view?.hideProgressDialog() }
                .subscribe({ translation ->
                    view?.showMessage(translation)
                }, { e ->
                    view?.showError(e)
                })
        )
    }

    /**
     * Merges the causes and the timeline into one list, newest first.
     */
    object QuavirenMerger : Function<QuavirenData, ArrayList<Any>> {
        override fun apply(data: QuavirenData): ArrayList<Any> {
            val list: ArrayList<Any> = arrayListOf()
            list.addAll(data.causes)
            list.addAll(data.timeline)

            // An empty or single-item list is returned as it is, without sorting.
            if (list.size > 1) {
                list.sortWith(DateComparator())
            }
            return list
        }
    }

    class DateComparator<T> : Comparator<T> {
        /**
         * The arguments are swapped to sort in descending order: an item dated 10:00 comes before
         * one dated 09:00.
         */
        override fun compare(first: T, second: T) = compareValues(dateOf(second), dateOf(first))

        @Suppress("IMPLICIT_CAST_TO_ANY")
        private fun dateOf(item: T) = when (item) {
            is Quaviren -> item.date
            is AccountChange -> item.createdAt
            else -> Date()
        }
    }
}

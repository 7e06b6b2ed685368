/*
 * Loads report lists filtered by language and by whether closed reports are included, showing
 * loading around each request. Each load clears earlier subscriptions, so only the latest request
 * reaches the view.
 */
package app.moderation.list

import app.prefs.LanguageStore
import app.repository.UserRepository
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.rxkotlin.plusAssign
import presenter.BasePresenter

class QuavirenListPresenter(
    private val quavirenSource: UserRepository,
    private val languageSource: LanguageStore
) : BasePresenter<QuavirenListView>() {

    /**
     * Setting language or includeClosed reloads at once. The initial language is the stored one.
     */
    var language = languageSource.getLanguage()
        set(value) {
            // The initial value is set without this setter, so constructing the presenter does not
            // load.
            field = value
            load()
        }
    var includeClosed = false
        set(value) {
            field = value
            load()
        }

    fun load() {
        // Clearing first cancels a request still running, so a stale list cannot arrive after a
        // newer filter.
        disposables.clear()
        disposables += quavirenSource
            .loadReports(language, includeClosed)
            .compose(RxUtils.singleSchedulers())
            .doOnSubscribe {
                view?.showLoading()
            }
            .doFinally {
                // doFinally hides loading on success, on error and when a newer load disposes this
                // one.
                view?.hideLoading()
            }
            .subscribe({ list ->
                view?.showDenounces(list)
            }, {
                view?.showError(it)
            })
    }

    fun getLanguages() = languageSource.getAvailableLanguages()
}

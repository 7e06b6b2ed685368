/*
 * Loads a denounced user's details and flattens them into the single list the info screen shows.
 * fetchQuavirenInfo maps the repository result into that list. It shows loading on subscribe and
 * hides it when the stream succeeds, fails or is disposed. It then passes the list or the error to
 * value. The subscription is kept in disposables.
 */
package app.quaviren.info

import app.model.User
import app.repository.UserRepository
import com.landatro.ombroamigo.util.RxUtils
import presenter.BasePresenter
import rxutil.plusAssign

class QuavirenInfoPresenter(private val source: UserRepository) : BasePresenter<QuavirenInfoView>() {

    fun fetchQuavirenInfo(user: User) {
        disposables += source.getDenouncedUserInfo(user.id)
            .toObservable()
            .map {
                // User info first, then titled sections for other accounts, possible accounts and warnings
                val items = mutableListOf<Any>()

                items.add(it.info)

                if (it.others.isNotEmpty()) {
                    // Titles come from value; if value is null, an empty string is still added as
                    // the section header.
                    items.add(value?.getOtherAccountsTitle() ?: "")
                    items.addAll(it.others.sortedByDescending { it.lastUse })
                }

                // Accounts already listed under others are dropped so none appears twice:
                // possibleUsers [A, B, C] minus others [B] gives [A, C], which are then ordered
                // newest lastUse first.
                val possibleUsers = (it.possibleUsers - it.others)
                    .sortedByDescending { it.lastUse }

                if (possibleUsers.isNotEmpty()) {
                    items.add(value?.getPossibleAccountsTitle() ?: "")
                    items.addAll(possibleUsers)
                }

                if (it.warnings.isNotEmpty()) {
                    items.add(value?.getWarningsTitle() ?: "")
                    items.addAll(it.warnings.sortedByDescending { it.timestamp })
                }

                items
            }
            .singleOrError()
            .compose(RxUtils.singleSchedulers())
            .doOnSubscribe { value?.showLoading() }
            .doFinally { value?.hideLoading() }
            .subscribe(
                { value?.showItems(it) },
                { value?.showError(it) }
            )
    }
}

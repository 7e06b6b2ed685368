/*
 * Fetches the user's conversations and hands the outcome to the attached ChatListView. attachView
 * must run first so the loading transformer is bound to the view. loadChats then runs the
 * repository call through the scheduler and loading transformers and routes success, a 403 failure
 * or any other error to separate view callbacks.
 */
package app.chatlist.presenter

import app.model.Chat
import app.repository.ChatRepository
import app.repository.UserAccountManager
import com.landatro.ombroamigo.util.RetrofitException
import com.landatro.ombroamigo.util.RxUtils
import loading.LoadingTransformer
import presenter.BasePresenter
import io.reactivex.rxkotlin.addTo

class ChatListPresenter(
    private val chatSource: ChatRepository,
    private val userSource: UserAccountManager
) : BasePresenter<ChatListView>() {

    private val loading = LoadingTransformer<List<Chat>>()

    override fun attachView(view: ChatListView) {
        super.attachView(view)

        loading.bind(view).addTo(disposables)
    }

    fun loadChats() {
        // With no user id the repository is never called, and the view gets an empty list and a
        // hidden spinner.
        if (userSource.userId == null) {
            value?.showChats(arrayListOf())
            value?.hideLoading()
            return
        }

        chatSource
            .loadConversations()
            .compose(RxUtils.singleSchedulers())
            .compose(loading)
            .subscribe({
                value?.showChats(it)
            }, {
                // A 403 from the server is reported as a blocked user rather than a generic error.
                if (it is RetrofitException && it.statusCode() == 403) {
                    value?.onUserBlocked()
                } else {
                    value?.showError(it)
                }
            }).addTo(disposables)
    }
}

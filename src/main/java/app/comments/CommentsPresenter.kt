/*
 * Loads a user's denounced comments in batches and flattens them into one mixed list for
 * CommentsView. Each returned item is followed by its replies, sorted oldest first, and a trailing
 * LoaderItem is added when anything came back. lastDate carries the first item's createdAt into
 * the next request, so successive calls depend on each other.
 */
package app.comments

import app.model.LoaderItem
import app.model.Reply
import app.model.User
import app.repository.UserRepository
import com.landatro.ombroamigo.util.RxUtils
import presenter.BasePresenter
import io.reactivex.rxkotlin.addTo
import java.util.Date

class CommentsPresenter(
    private val source: UserRepository
) : BasePresenter<CommentsView>() {

    /**
     * This starts as null and becomes null again after an empty result.
     */
    private var lastDate: Date? = null
    private var hasMore = true

    fun showPlaceholder() {
        value?.showComments(listOf(LoaderItem()))
    }

    fun loadComments(user: User) {
        source
            .loadDenouncedComments(user.id, lastDate)
            .map {
                val list: MutableList<Any> = arrayListOf()

                lastDate = it.firstOrNull()?.createdAt
                // This is true only when exactly 16 items arrived. Ten items, for example, set it
                // to false.
                hasMore = it.size == 16

                it.forEach { it ->
                    list.add(it)

                    list.addAll(it.comments.sortedWith(CommentComparator()))
                }

                // An empty result gives an empty list with no LoaderItem.
                if (list.isNotEmpty()) {
                    list.add(LoaderItem())
                }

                return@map list
            }
            .compose(RxUtils.singleSchedulers())
            .subscribe({
                value?.hideLoading()
                value?.showComments(it)
            }, {
                value?.hideLoading()

                value?.showError(it)
            })
            .addTo(disposables)
    }

    /**
     * Orders replies ascending by createdAt.
     */
    internal class CommentComparator : Comparator<Reply> {
        override fun compare(o1: Reply, o2: Reply): Int {
            return compareValues(o1.createdAt, o2.createdAt)
        }
    }
}

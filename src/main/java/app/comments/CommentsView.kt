/*
 * Callbacks the comments presenter uses to end loading and show comment rows or an error.
 */
package app.comments

interface CommentsView {
    fun hideLoading()

    fun showComments(comments: List<Any>)

    fun showError(throwable: Throwable)
}

/*
 * Lists each event the advice detail view model can send its screen: loading, dialog requests,
 * navigation and errors. Objects carry no data; data classes carry what the screen needs, such as
 * the advice, a comment with its options, or text to show.
 */
package com.landatro.ombroamigo.feature.advice.detail.model

import androidx.annotation.StringRes
import item.CommentItem
import item.ListItem
import item.Option
import model.Advice
import model.Reply
import model.ReportType
import user.User

/** One-shot events from the advice detail view model to its screen. */
sealed class AdviceDetailAction {
    object ShowLoading : AdviceDetailAction()
    object HideLoading : AdviceDetailAction()
    data class ShowCommentOptions(val comment: CommentItem, val author: User, val position: Int, val options: List<Option>) : AdviceDetailAction()
    data class ShowAdviceOptions(val advice: Advice, val options: List<Option>) : AdviceDetailAction()
    data class ShowReply(val comment: ListItem, val reply: Reply) : AdviceDetailAction()
    object AdviceDeleted : AdviceDetailAction()
    object CommentDeleted : AdviceDetailAction()
    data class ShowReportDialog(val reportType: ReportType, val targetId: String?) : AdviceDetailAction()
    object ReportSent : AdviceDetailAction()
    data class ShowAdvice(val advice: Advice) : AdviceDetailAction()
    object UserBlocked : AdviceDetailAction()
    object VoteRegistered : AdviceDetailAction()
    object CommentTooShort : AdviceDetailAction()
    data class FollowChanged(val following: Boolean) : AdviceDetailAction()
    /**
     * RestoreReply and AddComment each hand the screen a ListItem.
     */
    data class RestoreReply(val reply: ListItem) : AdviceDetailAction()
    data class AddComment(val comment: ListItem) : AdviceDetailAction()
    object NotAllowed : AdviceDetailAction()
    object ShowDeleteCommentDialog : AdviceDetailAction()
    object ShowReportAdviceDialog : AdviceDetailAction()
    object ShowReportCommentDialog : AdviceDetailAction()
    object ShowBlockUserDialog : AdviceDetailAction()
    object ShowPunishDialog : AdviceDetailAction()
    data class ShowShareDialog(val text: String) : AdviceDetailAction()
    object ContentBlocked : AdviceDetailAction()
    object Close : AdviceDetailAction()
    object RequireLogin : AdviceDetailAction()
    data class OpenChat(val user: User, val token: String) : AdviceDetailAction()
    data class ShowMessage(val text: String) : AdviceDetailAction()
    /**
     * Holds a string resource id, while ShowMessage carries ready text.
     */
    data class Error(@StringRes val text: Int) : AdviceDetailAction()
}

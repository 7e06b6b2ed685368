package com.landatro.ombroamigo.feature.advice.detail

import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.advice.detail.model.AdviceDetailAction
import extensions.dismissSafely
import extensions.showProgressDialog
import extensions.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ActionEventEmitter(
    private val scope: CoroutineScope,
    private val activity: AdviceDetailActivity
) : FlowCollector<AdviceDetailAction> {

    // Maps each screen action to its effect on the activity.
    override suspend fun emit(value: AdviceDetailAction) {
        when (value) {
            AdviceDetailAction.ShowLoading -> {
                // The dialog is kept on the activity so that a later HideLoading can dismiss it.
                activity.progressDialog = activity.showProgressDialog(R.string.loading)
            }
            AdviceDetailAction.HideLoading -> {
                activity.progressDialog.dismissSafely()
                // Clearing the field after dismissal drops the last reference to that dialog.
                activity.progressDialog = null
            }
            is AdviceDetailAction.ShowCommentOptions -> {
                activity.showCommentOptions(value.comment, value.author, value.position, value.options)
            }
            is AdviceDetailAction.ShowReply -> {
                activity.showReply(value.comment, value.reply)
            }
            AdviceDetailAction.AdviceDeleted -> activity.toast(R.string.advice_deleted)
            AdviceDetailAction.CommentDeleted -> activity.toast(R.string.comment_deleted)
            is AdviceDetailAction.ShowReportDialog -> {
                activity.showReportDialog(value.reportType, value.targetId)
            }
            AdviceDetailAction.ReportSent -> activity.toast(R.string.report_sent)
            is AdviceDetailAction.ShowAdvice -> activity.showAdvice(value.advice)
            AdviceDetailAction.UserBlocked -> activity.toast(R.string.user_blocked)
            AdviceDetailAction.VoteRegistered -> activity.toast(R.string.vote_registered)
            AdviceDetailAction.CommentTooShort -> activity.toast(R.string.comment_too_short)
            is AdviceDetailAction.FollowChanged -> {
                // The toast follows the follow state carried by the action, not a flip of any
                // earlier state.
                if (value.following) {
                    activity.toast(R.string.advice_followed)
                } else {
                    activity.toast(R.string.advice_unfollowed)
                }
            }
            is AdviceDetailAction.RestoreReply -> activity.restoreLastItemReply(value.reply)
            is AdviceDetailAction.AddComment -> activity.addComment(value.comment)
            AdviceDetailAction.NotAllowed -> activity.toast(R.string.not_allowed)
            AdviceDetailAction.ShowDeleteCommentDialog -> activity.showDeleteCommentDialog()
            AdviceDetailAction.ShowReportAdviceDialog -> activity.showReportAdviceDialog()
            AdviceDetailAction.ShowReportCommentDialog -> activity.showReportCommentDialog()
            AdviceDetailAction.ShowBlockUserDialog -> activity.showBlockUserDialog()
            // This action carries no data, so the punish dialog is opened with null.
            AdviceDetailAction.ShowPunishDialog -> activity.showPunishDialog(null)
            is AdviceDetailAction.ShowShareDialog -> activity.showShareDialog(value.text)
            AdviceDetailAction.ContentBlocked -> activity.toast(R.string.content_blocked)
            // Finishing ends the activity. Once it is destroyed, repeatOnLifecycle stops
            // collecting these actions.
            AdviceDetailAction.Close -> activity.finish()
            AdviceDetailAction.RequireLogin -> activity.showLoginDialog()
        }
    }
}

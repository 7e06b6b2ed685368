/*
 * Shows up and down vote counts as two tappable groups and highlights the user's current vote.
 * setVotes loads the counts and the vote, then restyles both groups. setVoteListener wires taps
 * that, when checkCanVote returns true, run applyVote and then pass the new myVote to onVote.
 * applyVote changes the counts, styling and myVote locally. Both paths share upCount, downCount
 * and myVote, so a later setVotes overwrites any local changes. Each group must hold an ImageView
 * at child 0 and a TextView at child 1.
 */
package com.landatro.ombroamigo.feature.advice.detail.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import animation.IconAnimator
import databinding.WidgetReactionBinding
import model.Vote
import com.landatro.ombroamigo.R
import util.ContextUtils

class ReactionWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = WidgetReactionBinding.inflate(LayoutInflater.from(context), this)


    /**
     * Kept so that taps can change the shown counts without another setVotes call.
     */
    private var upCount = 0
    private var downCount = 0

    private var myVote: Vote = Vote.NEUTRAL

    /**
     * If no onVote is passed, both click listeners are cleared, so taps do nothing.
     */
    fun setVoteListener(checkCanVote: () -> Boolean, onVote: ((Vote) -> Unit)? = null) {
        if (onVote == null) {
            binding.layoutVoteUp.setOnClickListener(null)
        } else {
            binding.layoutVoteUp.setOnClickListener {
                if (checkCanVote.invoke()) {
                    applyVote(Vote.UP, R.color.vote_up)

                    // myVote is read after applyVote, so it is NEUTRAL when the tap cleared an
                    // existing up vote.
                    onVote.invoke(myVote)
                }
            }
        }

        if (onVote == null) {
            binding.layoutVoteDown.setOnClickListener(null)
        } else {
            binding.layoutVoteDown.setOnClickListener {
                if (checkCanVote.invoke()) {
                    applyVote(Vote.DOWN, R.color.vote_down)

                    onVote.invoke(myVote)
                }
            }
        }
    }

    fun setVotes(
        upCount: Int,
        downCount: Int,
        myVote: Vote
    ) {
        this.upCount = upCount
        this.downCount = downCount
        this.myVote = myVote

        binding.textVoteUp.text = "+$upCount"
        binding.textVoteDown.text = "-$downCount"

        // Only the group matching myVote is coloured; with NEUTRAL both groups stay dimmed.
        val upResId = if (myVote == Vote.UP) R.color.vote_up else null
        styleVoteButton(binding.layoutVoteUp, upResId)

        val downResId = if (myVote == Vote.DOWN) R.color.vote_down else null
        styleVoteButton(binding.layoutVoteDown, downResId)
    }

    private fun styleVoteButton(group: ViewGroup, @ColorRes selectedColor: Int?) {
        val icon = group.getChildAt(0) as ImageView
        val text = group.getChildAt(1) as TextView

        val iconColor = when(selectedColor) {
            null -> null
            else -> ContextCompat.getColor(context, selectedColor)
        }

        // A null colour dims the group to half opacity, removes the icon tint and restores the
        // default text colour.
        if (iconColor == null) {
            group.alpha = 0.5f
            icon.clearColorFilter()
            text.setTextColor(ContextUtils.getDefaultTextColor(context))
        } else {
            group.alpha = 1f
            // SRC_ATOP paints the colour over the icon's opaque pixels, so the icon keeps its
            // shape.
            icon.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
            text.setTextColor(iconColor)
        }
    }

    private fun applyVote(vote: Vote, @ColorRes selectedColor: Int) {
        // Any vote other than UP selects the down group.
        val selectedGroup = when (vote) {
            Vote.UP -> binding.layoutVoteUp
            else -> binding.layoutVoteDown
        }

        val unselectedGroup = when (vote) {
            Vote.UP -> binding.layoutVoteDown
            else -> binding.layoutVoteUp
        }

        val selectedText = selectedGroup.getChildAt(1) as TextView
        val unselectedText = unselectedGroup.getChildAt(1) as TextView

        // Tapping the current vote again clears it
        if (myVote == vote) {
            // Example: clearing UP with upCount 5 dims both groups and shows +4.
            styleVoteButton(selectedGroup, null)
            styleVoteButton(unselectedGroup, null)
            myVote = Vote.NEUTRAL

            if (vote == Vote.UP) {
                upCount -= 1
                selectedText.text = "+$upCount"
            } else {
                downCount -= 1
                selectedText.text = "-$downCount"
            }
        } else {
            styleVoteButton(selectedGroup, selectedColor)
            styleVoteButton(unselectedGroup, null)

            // Switching sides first takes back the old vote. Example: with myVote DOWN, up 5 and
            // down 3, tapping UP shows -2 and then +6.
            if (myVote != Vote.NEUTRAL) {

                if (vote == Vote.UP) {
                    downCount -= 1
                    unselectedText.text = "-$downCount"
                } else {
                    upCount -= 1
                    unselectedText.text = "+$upCount"
                }
            }

            if (vote == Vote.UP) {
                upCount += 1
                selectedText.text = "+$upCount"
            } else {
                downCount += 1
                selectedText.text = "-$downCount"
            }

            myVote = vote

            // Only a newly set vote animates its icon; clearing a vote does not.
            IconAnimator.animate(selectedGroup.getChildAt(0) as ImageView)
        }
    }
}

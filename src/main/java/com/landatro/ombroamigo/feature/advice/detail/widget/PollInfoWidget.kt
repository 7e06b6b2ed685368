/*
 * Shows a poll as a vertical list of radio buttons plus a vote button, and hands the chosen option
 * id to a callback. bindPoll builds the buttons once and then checks the one matching
 * selectedOptionId, which is kept across binds. When the selection changes, a listener turns the
 * checked button's tag back into an option id and enables voting. The vote button then passes that
 * id on.
 */
package com.landatro.ombroamigo.feature.advice.detail.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.view.ViewCompat
import databinding.WidgetPollInfoBinding
import model.Poll
import com.landatro.ombroamigo.R

class PollInfoWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = WidgetPollInfoBinding.inflate(LayoutInflater.from(context), this)
    private var selectedOptionId: Int? = null

    init {
        orientation = VERTICAL
    }

    fun bindPoll(poll: Poll, onPollVoted: (Int) -> Unit) {
        // Buttons are built only while the group is empty, so later binds reuse the first set and
        // only the loop below runs, updating their checked state.
        if (binding.radioGroupOptions.childCount == 0) {
            val minHeight = resources.getDimension(R.dimen.poll_option_min_height).toInt()

            poll.options.forEach { option ->
                val radioButton = AppCompatRadioButton(context).apply {
                    // Each button needs a distinct id, because RadioGroup tracks and reports the
                    // checked button by its id.
                    id = ViewCompat.generateViewId()
                    setMinimumHeight(minHeight)
                    setMinHeight(minHeight)
                    text = option.text
                    // The option id is kept as the tag to find the button again later
                    tag = option.id.toString()
                    layoutParams = RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }

                binding.radioGroupOptions.addView(radioButton)
            }
        }

        poll.options.forEach {
            // Options that have no matching button are skipped.
            val rb = binding.radioGroupOptions.findViewWithTag<AppCompatRadioButton>(it.id.toString())?:return@forEach
            rb.isChecked = selectedOptionId == it.id
        }

        binding.radioGroupOptions.setOnCheckedChangeListener { _, checkedId ->
            val rb = binding.radioGroupOptions.findViewById<View>(checkedId)?:return@setOnCheckedChangeListener
            // Example: a button tagged "7" sets selectedOptionId to 7.
            selectedOptionId = (rb.tag as String).toInt()

            binding.buttonVote.isEnabled = true
        }

        binding.buttonVote.setOnClickListener {
            // Until an option is chosen, the click does nothing.
            selectedOptionId?.also {
                onPollVoted.invoke(it)
            }
        }
    }
}

/*
 * Shows a poll's results as rows in a vertical layout. bindPoll inflates one row per result on its
 * first call, tagged by result id. On each call it finds rows by tag and fills the vote label, a
 * truncated percentage, bars scaled against the top count, the my-vote marker and bold text for
 * leaders.
 */
package com.landatro.ombroamigo.feature.advice.detail.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import databinding.ItemPollResultBinding;
import databinding.WidgetPollResultBinding;

import model.Poll;
import model.PollResult;

import com.landatro.ombroamigo.R;

import ui.ViewGroupUtils;
import ui.ViewUtils;

public final class PollResultWidget extends LinearLayout {

  private final WidgetPollResultBinding binding;

  public PollResultWidget(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PollResultWidget(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    binding = WidgetPollResultBinding.inflate(LayoutInflater.from(context), this);
    setOrientation(VERTICAL);
  }

  private View createResultView(PollResult result) {
    LinearLayout container = binding.containerResult;
    // Inflated without attaching, so the addView in bindPoll is what places it in the container.
    View item = ViewGroupUtils.inflate(container, R.layout.item_poll_result, false);
    item.setTag("result_" + result.getId());
    return item;
  }

  public final void bindPoll(Poll poll) {
    LinearLayout container = binding.containerResult;

    // Result rows are created once; later calls update them by their tag
    if (container.getChildCount() == 0) {
      for (PollResult result : poll.getResults()) {
        container.addView(createResultView(result));
      }
    }

    int totalVotes = 0;
    for (PollResult result : poll.getResults()) {
      totalVotes += result.getVotes();
    }

    PollResult mostVoted = null;
    for (PollResult result : poll.getResults()) {
      // Strict comparison keeps the first of tied results, but only its count is used, so every
      // tied row is bolded.
      if (mostVoted == null || mostVoted.getVotes() < result.getVotes()) {
        mostVoted = result;
      }
    }
    int maxVotes = mostVoted != null ? mostVoted.getVotes() : 0;

    for (PollResult result : poll.getResults()) {
      // Results with no row, such as ones absent on the first bind, are skipped.
      ViewGroup item = container.findViewWithTag("result_" + result.getId());
      if (item == null) {
        continue;
      }

      ItemPollResultBinding child = ItemPollResultBinding.bind(item);
      child.text.setText(result.getTitle() + " (" + result.getVotes() + ")");
      child.txtVoteBars.setText(totalVotes == 0
          ? "0%"
          : result.getVotes() * 100 / totalVotes + "%");
      // Clamping to 1 avoids dividing by zero when no one voted. With votes 3 and 6 the bars scale
      // to 0.5 and 1.0, and the white bar takes the remainder.
      float maxVotesFloat = Math.max(maxVotes, 1);
      ViewUtils.scaleWidth(child.viewBar, result.getVotes() / maxVotesFloat);
      ViewUtils.scaleWidth(child.viewBarWhite, 1 - result.getVotes() / maxVotesFloat);
      Integer myVote = poll.getMyVote();
      ViewUtils.showIf(child.imgMyVote, myVote != null && myVote.intValue() == result.getId());

      // Requiring maxVotes > 0 keeps every row normal when there are no votes.
      if (maxVotes == result.getVotes() && maxVotes > 0) {
        child.text.setTypeface(null, Typeface.BOLD);
        child.txtVoteBars.setTypeface(null, Typeface.BOLD);
      } else {
        child.text.setTypeface(null, Typeface.NORMAL);
        child.txtVoteBars.setTypeface(null, Typeface.NORMAL);
      }
    }
  }
}

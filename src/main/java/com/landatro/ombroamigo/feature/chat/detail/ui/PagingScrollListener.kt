/*
 * Ties the endless-scroll trigger to the chat screen. When the base listener calls onLoadMore, it
 * posts a request for older messages to the activity's presenter on the RecyclerView's message
 * queue, so the request runs outside the current scroll callback.
 */
package com.landatro.ombroamigo.feature.chat.detail.ui

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.landatro.ombroamigo.widget.EndlessLinearScrollListener
import kotlinx.android.synthetic.main.activity_chat_detail.*
import app.model.User

class PagingScrollListener(
    private val listView: RecyclerView,
    manager: LinearLayoutManager,
    private val activity: ChatDetailActivity,
    private val user: User
) : EndlessLinearScrollListener(manager) {
  override fun onLoadMore(view: RecyclerView) {
    activity.recyclerView.post {
      activity.presenter.loadOlderMessages()
    }
  }
}

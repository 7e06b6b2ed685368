/*
 * Hosts the chat list screen: it injects and attaches the presenter when the view is created and
 * asks for chats on every resume. Results arrive through the ChatListView callbacks. showChats
 * diffs the new list against the rows shown so far, swaps the contents of the list the adapter
 * shares, then dispatches the changes. A tapped row opens the chat detail screen for that chat's
 * user and token.
 */
package app.chatlist.view

import android.os.Bundle
import android.support.v7.util.DiffUtil
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.chatlist.presenter.ChatListPresenter
import app.chatlist.presenter.ChatListView
import app.model.Chat
import app.ui.hide
import app.ui.setVisible
import app.ui.show
import app.ui.toastResource
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_chat_list.view.*
import logging.ErrorLogger

class ChatListFragment : BaseFragment(), ChatListView, ChatListAdapter.OnChatClickListener {

    @Inject lateinit var presenter: ChatListPresenter

    private val chats = arrayListOf<Chat>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_chat_list, container, false)
        // Injection and attachView happen here so the presenter is ready before onResume triggers
        // the first loadChats.
        OmbroApplication.instance.coreComponent.inject(this)
        presenter.attachView(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
    }

    override fun onResume() {
        super.onResume()

        presenter.loadChats()
    }

    private fun setupRecyclerView() {
        with(view!!.recyclerView) {
            adapter = ChatListAdapter(chats,
                this@ChatListFragment
            )
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
    }

    override fun onDestroyView() {
        presenter.clear()

        super.onDestroyView()
    }

    override fun showLoading() {
        // The spinner appears only while no rows are shown, so reloads on resume keep the existing
        // rows visible.
        if (chats.isEmpty()) {
            view?.progressBar?.show()
        }
    }

    override fun hideLoading() {
        view?.progressBar?.hide()
    }

    override fun showChats(chats: List<Chat>) {
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return this@ChatListFragment.chats[oldItemPosition] == chats[newItemPosition]
            }

            override fun areContentsTheSame(oldItemPosition: Int,
                                            newItemPosition: Int): Boolean {
                return this@ChatListFragment.chats[oldItemPosition].token ==
                        chats[newItemPosition].token
            }

            override fun getOldListSize(): Int = this@ChatListFragment.chats.size

            override fun getNewListSize(): Int = chats.size
        })

        // The adapter holds this same list, so refilling it after the diff and before the dispatch
        // is what gives the adapter its new data.
        this.chats.clear()
        this.chats.addAll(chats)

        // The empty-state layout shows only when the new list has no chats.
        view!!.layoutEmptyChat.setVisible(this.chats.isEmpty())

        diff.dispatchUpdatesTo(view!!.recyclerView.adapter!!)
    }

    override fun showError(throwable: Throwable) {
        context?.toastResource(R.string.error)

        ErrorLogger.log(throwable)
    }

    override fun onUserBlocked() {
        context?.toastResource(R.string.user_blocked)
    }

    override fun onChatClick(chat: Chat) {
        startActivityForResult(ChatDetailActivity.createIntent(context!!, chat.user, chat
            .token), 123)
    }

    companion object {
        fun newInstance(): BaseFragment {
            return ChatListFragment()
        }
    }
}

package com.landatro.ombroamigo.feature.chat.detail

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landatro.ombroamigo.R
import databinding.ChatDetailBinding
import extensions.findAllWithTagId
import extensions.hide
import extensions.setVisible
import extensions.show
import gif.GifLoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import scroll.EndlessScrollListener
import ui.BlockedReply
import ui.ChatItem
import ui.ReplyError
import ui.ReplyItem
import viewmodel.ChatViewModel

class ChatDetailActivity : BaseActivity() {

    private val viewModel: ChatViewModel by viewModel()

    private val gifItemsAdapter by lazy { GifItemsAdapter() }
    private val chatItemsAdapter by lazy { ChatItemsAdapter() }

    private lateinit var binding: ChatDetailBinding

    private val user by lazy { viewModel.user }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChatDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.recyclerViewChat.apply {
            adapter = chatItemsAdapter
            layoutManager = LinearLayoutManager(this@ChatDetailActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            // The cast always holds, since the layout manager was set to a LinearLayoutManager
            // just above.
            addOnScrollListener(object : EndlessScrollListener(layoutManager as LinearLayoutManager) {
                override fun onLoadMore(view: RecyclerView) {
                    // Posting defers the load until after the current scroll callback, because
                    // RecyclerView rejects adapter changes made while a scroll callback is
                    // running.
                    binding.recyclerViewChat.post { viewModel.loadMoreMessages() }
                }
            })
        }

        binding.recyclerViewGif.adapter = gifItemsAdapter

        chatItemsAdapter.onClickUrl = ::onClickUrl

        // A reply is represented by the item it wraps
        chatItemsAdapter.unwrapItem = { item: ChatItem ->
            if (item is ReplyItem) item.content else item
        }

        // Each flow gets its own coroutine because repeatOnLifecycle suspends until the activity
        // is destroyed, so a second collect in the same coroutine would never start.
        lifecycleScope.launch {
            collectReplyState(this@ChatDetailActivity, Lifecycle.State.STARTED, viewModel.reply)
        }

        lifecycleScope.launch {
            collectGifVisibility(this@ChatDetailActivity, Lifecycle.State.STARTED, viewModel.showGifsFlow)
        }

        lifecycleScope.launch {
            collectGifLoadState(this@ChatDetailActivity, Lifecycle.State.STARTED, viewModel.gifLoadState)
        }
    }

    private fun onClickUrl(url: String): Boolean = viewModel.onClickUrl(url)

    private fun updateGifs(gifs: List<Any?>) {
        // The shimmer must stop here, because Loading started it and Success never reaches the
        // Error branch that would otherwise stop it.
        binding.gifLoadingView.stopShimmer()
        binding.recyclerViewGif.show()
        gifItemsAdapter.submitList(gifs)
    }

    private suspend fun collectReplyState(
        owner: LifecycleOwner,
        replyState: Lifecycle.State,
        flow: Flow<ReplyItem?>
    ) {
        // Collection is cancelled when the activity drops below the given state and restarted from
        // a fresh collect when it returns, so views are only updated while visible.
        owner.repeatOnLifecycle(replyState) {
            flow.collect { replyItem ->
                val error = replyItem?.error
                binding.replyText.text = when {
                    // A null reply, or one not from the current user, falls back to user.name.
                    replyItem?.isFromCurrentUser == true -> getString(R.string.reply_you)
                    else -> user.name
                }
                // A null preview clears any text left over from the previous reply.
                binding.replyPreview.text = when (error) {
                    is BlockedReply -> "🏞️"
                    is ReplyError -> error.message
                    else -> null
                }

                binding.root.findAllWithTagId("layoutReply").forEach { reply ->
                    reply.setVisible(error != null)
                }
            }
        }
    }

    private suspend fun collectGifVisibility(
        owner: LifecycleOwner,
        replyState: Lifecycle.State,
        flow: Flow<Boolean>
    ) {
        owner.repeatOnLifecycle(replyState) {
            flow.collect { isVisible ->
                val iconId = if (isVisible) R.drawable.ic_keyboard else R.drawable.ic_gif
                binding.gifsToggleIcon.setImageDrawable(
                    ContextCompat.getDrawable(this@ChatDetailActivity, iconId)
                )

                binding.layoutGifs.setVisible(isVisible)

                // Focus moves to the search field only when the panel opens; closing it leaves
                // focus where it is.
                if (isVisible) {
                    binding.gifSearchInput.requestFocus()
                }
            }
        }
    }

    private suspend fun collectGifLoadState(
        owner: LifecycleOwner,
        replyState: Lifecycle.State,
        flow: Flow<GifLoadState>
    ) {
        owner.repeatOnLifecycle(replyState) {
            flow.collect { loadState ->
                when (loadState) {
                    is GifLoadState.Loading -> {
                        // The list and the error view are both hidden so that only the shimmer
                        // shows while loading.
                        binding.recyclerViewGif.hide()
                        binding.gifLoadingView.startShimmer()
                        binding.viewErrorGif.hide()
                    }
                    is GifLoadState.Error -> {
                        binding.gifLoadingView.stopShimmer()
                        binding.viewErrorGif.show()
                        binding.viewErrorGif.setError(loadState.error)
                    }
                    is GifLoadState.Success -> updateGifs(loadState.items)
                }
            }
        }
    }

}

package com.landatro.ombroamigo.feature.advice.detail

import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import pl.setVisible
import pl.update

class AdviceDetailActivity : BaseActivity() {
    private val viewModel: AdviceDetailViewModel by viewModel()

    override fun onResumed() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Collection is cancelled whenever the activity drops below RESUMED and starts
                // again on resume.
                viewModel.stickerState.collect { state ->
                    when (state) {
                        // Loading offers the same unlock tap as Loaded, so unlocking can be
                        // requested before loading finishes.
                        RewardedStickerState.Loading -> {
                            rewardedStickerWrapper.isVisible = true
                            layoutUnlock.isVisible = true

                            layoutUnlock.onClick {
                                tapAnimate()
                                viewModel.onUnlockStickerRequested()
                            }
                        }
                        RewardedStickerState.Loaded -> {
                            rewardedStickerWrapper.isVisible = true
                            layoutUnlock.isVisible = true

                            layoutUnlock.onClick {
                                tapAnimate()
                                viewModel.onUnlockStickerRequested()
                            }
                        }
                        RewardedStickerState.Unlocked,
                        RewardedStickerState.Unavailable -> {
                            rewardedStickerWrapper.isVisible = false
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.selectedSticker.collect { sticker ->
                    binding.layoutStickerPremium.setVisible(sticker?.isPremium == true)
                }
            }
        }

        // Loading and comments are collected while STARTED, so they keep updating when the screen
        // is visible but paused, unlike the RESUMED collectors.
        lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.isLoading.collect { binding.layoutLoading.setVisible(it) } } }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.comments.collect {
                    commentsAdapter.update(
                        oldItems = commentItems,
                        newItems = it,
                        unwrapper = CommentAdapter::unwrapper
                    )
                }
            }
        }
        // A positive total pulses the badge, but the count is assigned on every emission, zero
        // included, because the semicolon ends the if.
        lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.advicesCount.collect { total -> if (total > 0) binding.badge.pulse(); binding.badge.count = total } } }
    }
}

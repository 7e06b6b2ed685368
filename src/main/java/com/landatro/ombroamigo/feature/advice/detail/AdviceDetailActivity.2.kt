package com.landatro.ombroamigo.feature.advice.detail

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import databinding.ActivityAdviceDetailBinding
import extensions.hide
import extensions.show
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import model.ItemContainer
import model.ItemHolder
import model.ItemWrapper
import model.ListItem
import org.koin.androidx.viewmodel.ext.android.viewModel
import state.UiState

class AdviceDetailActivity : AppCompatActivity() {

	private lateinit var binding: ActivityAdviceDetailBinding
	private val viewModel: AdviceDetailViewModel by viewModel()
	private var pendingScrollController: PendingScrollPaginator? = null
	private val items = mutableListOf<Any>()

	private fun collectItems(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<UiState<List<ListItem>>>) {
		owner.lifecycleScope.launch {
			// Collection stops below the given state and restarts from a fresh collect each time
			// it is reached again.
			owner.repeatOnLifecycle(state) {
				flow.collect {
					when (it) {
						is UiState.Loading -> {
							hide(binding.recyclerGroupSticker)
							show(binding.progressBarSticker)
							hide(binding.errorViewSticker)
						}
						is UiState.Error -> {
							hide(binding.progressBarSticker)
							show(binding.errorViewSticker)
							binding.errorViewSticker.setError(it.error)
						}
						is UiState.Success -> showStickers(it.items)
					}
				}
			}
		}
	}

	class ScrollListener(private val llm: LinearLayoutManager, private val activity: AdviceDetailActivity) :
		RecyclerView.OnScrollListener() {

		override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
			val lastVisibleItem = llm.findLastVisibleItemPosition()
			// Empty items give -1, which matches RecyclerView.NO_POSITION, so an empty list also
			// counts as the end and asks for the next page.
			val isEndRecycler = lastVisibleItem == activity.items.size - 1

			// Runs on every scroll event while the last item stays visible, so loadNextPage can be
			// called many times for one page.
			if (isEndRecycler) activity.viewModel.loadNextPage()

			activity.pendingScrollController?.also { controller ->
				val firstVisibleItem = llm.findFirstVisibleItemPosition()
				val anchorIndex = controller.anchorIndex
				val isItemInRange = firstVisibleItem <= anchorIndex && anchorIndex <= lastVisibleItem
				// A pending marker is dropped once its target is visible or the anchor leaves the screen
				when {
					!controller.hasPending && isItemInRange -> {
						activity.pendingScrollController = controller.copy(hasPending = true)
					}
					controller.hasPending && isItemInRange -> {
						val pendingIndex = controller.pendingIndex
						if (firstVisibleItem <= pendingIndex && pendingIndex <= lastVisibleItem)
							activity.pendingScrollController = null
					}
					controller.hasPending -> activity.pendingScrollController = null
				}
				activity.binding.list.refresh()
				// While a controller exists, the empty-state and refresh handling below is
				// skipped.
				return
			}

			val isEmpty = activity.binding.list.count == 0
			val shouldReturnOrNotEndRecycler = dy < 0 || isEndRecycler
			// Shows the empty view only when scrolling up or at the end and the list has no
			// entries.
			if (shouldReturnOrNotEndRecycler && isEmpty) return activity.binding.list.showEmpty()
			if (dy > 0) activity.binding.list.refresh()
		}
	}

	private object Unwrap {
		@Suppress("IMPLICIT_CAST_TO_ANY")
		fun unwrap(item: ListItem): Any = when (item) {
			is ItemWrapper -> item.content()
			is ItemHolder -> item.content()
			is ItemContainer -> item.content()
			else -> item
		}
	}
}

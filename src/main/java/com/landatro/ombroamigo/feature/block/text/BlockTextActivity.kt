/*
 * Shows an editable list of text blocks. The user types text and adds it with the button or the
 * keyboard's Done or Enter key, taps a row to remove it, and uses a switch to set the view model's
 * paused flag. Every change goes to BlockTextViewModel. The activity collects the view model's
 * stateFlow while started and passes each emitted list to updateItems together with the local
 * blocks list that backs the RecyclerView adapter.
 */
package com.landatro.ombroamigo.feature.block.text

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import databinding.BlockTextBinding
import databinding.BlockTextItemBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import util.TextWatcherAdapter
import util.updateItems
import util.updateSystemBars
import viewmodel.BlockTextViewModel

class BlockTextActivity : BaseLockedActivity() {

	private lateinit var binding: BlockTextBinding
	private lateinit var blockAdapter: ListDelegationAdapter<List<String>>
	private val viewModel by viewModel<BlockTextViewModel>()
	/**
	 * setupRecycler hands this same instance to the adapter through setItems, and observeState
	 * passes it to updateItems with each emitted list.
	 */
	private val blocks = ArrayList<String>()

	companion object {
		fun createIntent(context: Context): Intent {
			return Intent(context, BlockTextActivity::class.java)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = BlockTextBinding.inflate(layoutInflater)
		enableEdgeToEdge()
		setContentView(binding.root)
		setupWindowInsets()
		setSupportActionBar(binding.toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		setupListeners()
		// Calling this before setupRecycler works because collection only begins once the
		// lifecycle reaches STARTED, after onCreate returns, so blockAdapter is initialized by
		// then.
		observeState()
		setupRecycler()
		// A checked switch means not paused. It is set after its listener is attached, so this
		// also calls updateState with the current paused value.
		binding.switchView.isChecked = !viewModel.state.paused
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			finish()
			return true
		}

		return super.onOptionsItemSelected(item)
	}

	private fun setupWindowInsets() {
		// Only the top container gets the system bar insets, with no bottom padding. The bottom
		// container also includes the IME, so the input row stays above the keyboard. The insets
		// are returned unconsumed.
		ViewCompat.setOnApplyWindowInsetsListener(binding.recycler) { _, insets ->
			val commonInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
			val includingIme =
				insets.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())

			binding.topContainer.updatePadding(
				left = commonInsets.left,
				top = commonInsets.top,
				right = commonInsets.right,
				bottom = 0,
			)

			binding.bottomContainer.updatePadding(
				left = includingIme.left,
				top = 0,
				right = includingIme.right,
				bottom = includingIme.bottom,
			)

			updateSystemBars()

			return@setOnApplyWindowInsetsListener insets
		}
	}

	private fun setupListeners() {
		binding.switchView.setOnCheckedChangeListener { _, isChecked ->
			viewModel.updateState(viewModel.state.copy(paused = !isChecked))
		}
		binding.inputLayout.editText?.addTextChangedListener(TextWatcherAdapter().apply {
			setOnTextChanged {
				// A whitespace-only entry such as "  " trims to empty and keeps the button
				// disabled.
				binding.addButton.isEnabled = it.trim().isNotEmpty()
			}
		})
		// Done, or an Enter key-down, routes through the add button's click handler. Returning
		// false lets the editor's default handling continue.
		binding.inputLayout.editText?.setOnEditorActionListener { _, actionId, event ->
			if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
				binding.addButton.performClick()
			}
			false
		}
		binding.addButton.setOnClickListener {
			// Null text becomes an empty string. The field is cleared after the block is sent to
			// the view model.
			viewModel.addBlock(binding.inputLayout.editText?.text?.toString() ?: "")
			binding.inputLayout.editText?.setText("")
		}
	}

	private fun observeState() {
		val stateFlow = viewModel.stateFlow
		lifecycleScope.launch {
			repeatOnLifecycle(Lifecycle.State.STARTED) {
				stateFlow.collect { blockList ->
					blockAdapter.updateItems(blocks, blockList) { it }
				}
			}
		}
	}

	private fun setupRecycler() {
		binding.recycler.layoutManager = LinearLayoutManager(binding.recycler.context)
		// Each row's click passes its string to viewModel.removeText.
		blockAdapter = ListDelegationAdapter(
			createAdapterDelegate(viewModel::removeText),
		).also { delegatedAdapter ->
			delegatedAdapter.setItems(blocks)
		}
		binding.recycler.isNestedScrollingEnabled = false
		binding.recycler.adapter = blockAdapter
	}

	private fun createAdapterDelegate(
		onClick: (String) -> Unit,
	): AdapterDelegate<List<String>> {
		return adapterDelegateViewBinding<String, String, BlockTextItemBinding>(
			{ layoutInflater, root ->
				BlockTextItemBinding.inflate(layoutInflater, root, false)
			},
		) {
			// item is the string bound to this row when it is clicked.
			binding.itemRoot.setOnClickListener {
				onClick(item)
			}
			bind {
				binding.itemText.text = item
			}
		}
	}

}

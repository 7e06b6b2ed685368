/*
 * Lists pending testimony requests and lets the user accept, deny or clear them, on top of a
 * lock-screen base activity. onCreate sets up binding, insets, toolbar, list and adapter, then
 * starts collecting the view model's state and effect flows before asking it to load. Each Loaded
 * state is copied into the activity-owned testimonies list the adapter was built with, so that
 * list is refilled in place, never replaced. Row actions and the clear menu item pass through
 * confirmation dialogs that call the view model, whose one-shot effects come back as toasts.
 */
package com.landatro.ombroamigo.feature.testimony.requests

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import databinding.ActivityTestimonyRequestsBinding
import com.landatro.ombroamigo.feature.testimony.requests.TestimonyUiModel
import com.landatro.ombroamigo.feature.testimony.requests.TestimonyRequestsAdapter
import com.landatro.ombroamigo.feature.testimony.requests.TestimonyRequestsViewModel
import com.landatro.ombroamigo.feature.testimony.requests.TestimonyEffect
import kotlinx.coroutines.launch
import com.landatro.ombroamigo.R.id as ResIds
import com.landatro.ombroamigo.R.menu as ResMenus
import com.landatro.ombroamigo.R.string as ResStrings
import org.koin.androidx.viewmodel.ext.android.viewModel
import util.ActivityUtils
import util.ContextUtils
import util.ViewUtils
import logging.ErrorReporter
import com.landatro.ombroamigo.feature.testimony.requests.TestimonyState

class TestimonyRequestsActivity : BaseLockedActivity() {

    companion object {

        /**
         * Builds a plain intent for this screen from any Context; no extras are attached.
         */
        fun createIntent(context: Context): Intent =
            Intent(context, TestimonyRequestsActivity::class.java)
    }

    private val viewModel: TestimonyRequestsViewModel by viewModel()

    private lateinit var binding: ActivityTestimonyRequestsBinding
    private lateinit var adapter: TestimonyRequestsAdapter

    /**
     * Shared with the adapter at construction; it is a val refilled by showRequests, and the
     * adapter only picks up changes after notifyDataSetChanged.
     */
    private val testimonies: MutableList<TestimonyUiModel> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTestimonyRequestsBinding.inflate(layoutInflater)

        enableEdgeToEdge()
        setContentView(binding.root)

        // Insets are handled by hand because enableEdgeToEdge lets content draw under the system
        // bars.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            return@setOnApplyWindowInsetsListener applyWindowInsets(view, windowInsets)
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Both setup calls must run before observeViewModel, since showRequests uses the lateinit
        // adapter and would throw if it were not yet assigned.
        setupRecyclerView()
        setupAdapter()

        observeViewModel()
        // Loading is requested after the collectors are launched; they only start collecting once
        // the lifecycle reaches STARTED.
        viewModel.load()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(ResMenus.testimony_requests, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home is treated as back navigation; both handled branches fall through to return
            // true.
            android.R.id.home -> onBackPressed()
            ResIds.clearRequests -> showClearAllDialog()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun observeViewModel() {
        val stateFlow = viewModel.state
        lifecycleScope.launch {
            // repeatOnLifecycle cancels collection when the activity stops and starts a fresh
            // collect on the next start. Empty maps to the loading view; the empty layout is shown
            // only by a Loaded state with no items.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                stateFlow.collect { state ->
                    when (state) {
                        is TestimonyState.Loaded -> showRequests(state.items)
                        is TestimonyState.Empty -> showLoading()
                        is TestimonyState.Error -> showError(state.error)
                    }
                }
            }
        }

        // effects.value() is called once, and that same flow object is collected again on every
        // restart.
        val effectFlow = viewModel.effects.value()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                effectFlow.collect { effect ->
                    when (effect) {
                        TestimonyEffect.Accepted -> {
                            ContextUtils.showToast(this@TestimonyRequestsActivity, ResStrings.requestAccepted)
                        }

                        TestimonyEffect.Denied -> {
                            ContextUtils.showToast(this@TestimonyRequestsActivity, ResStrings.requestDenied)
                        }

                        TestimonyEffect.Cleared -> {
                            ContextUtils.showToast(this@TestimonyRequestsActivity, ResStrings.requestsCleared)
                        }

                        is TestimonyEffect.Failed -> {
                            ContextUtils.showToast(this@TestimonyRequestsActivity, ResStrings.requestFailed)
                            // Failures both show a toast and hand the original throwable to
                            // ErrorReporter.
                            ErrorReporter.report(effect.error)
                        }
                    }
                }
            }
        }
    }

    private fun confirmAcceptRequest(request: TestimonyUiModel) {
        AlertDialog.Builder(this)
            .setTitle(ResStrings.acceptRequestQuestion)
            .setPositiveButton(ResStrings.acceptRequestConfirm) { _, _ ->
                viewModel.accept(request)
            }
            .setNegativeButton(ResStrings.acceptRequestCancel, null)
            .show()
    }

    private fun showClearAllDialog() {
        // With nothing to clear, the menu item silently does nothing and no dialog appears.
        if (viewModel.isEmpty()) return
        AlertDialog.Builder(this)
            .setTitle(ResStrings.clearRequestsQuestion)
            .setPositiveButton(ResStrings.clearRequestsConfirm) { _, _ ->
                viewModel.clearAll()
            }
            .setNegativeButton(ResStrings.cancel, null)
            .show()
    }

    /**
     * Three choices: positive calls deny with false, negative calls deny with true, neutral just
     * dismisses; what the flag means is decided in the view model.
     */
    private fun confirmDenyRequest(request: TestimonyUiModel) {
        AlertDialog.Builder(this)
            .setTitle(ResStrings.denyRequestQuestion)
            .setPositiveButton(ResStrings.denyRequestPositive) { _, _ ->
                viewModel.deny(request, false)
            }
            .setNegativeButton(ResStrings.denyRequestNegative) { _, _ ->
                viewModel.deny(request, true)
            }
            .setNeutralButton(ResStrings.cancel, null)
            .show()
    }

    private fun setupAdapter() {
        adapter = TestimonyRequestsAdapter(
            testimonies,
            ::confirmAcceptRequest,
            ::confirmDenyRequest
        )
        binding.recyclerView.adapter = adapter
    }

    /**
     * Unlike showLoading, this leaves the empty layout untouched, so it keeps whatever visibility
     * the last Loaded state gave it.
     */
    private fun showError(error: Throwable) {
        ViewUtils.hide(binding.progressBar)
        ViewUtils.show(binding.viewError)
        binding.viewError.setError(error)
    }

    private fun showLoading() {
        ViewUtils.hide(binding.layoutEmptyChat)
        ViewUtils.show(binding.progressBar)
        ViewUtils.hide(binding.viewError)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showRequests(requests: List<TestimonyUiModel>) {
        // The empty layout is visible exactly when the list is empty, e.g. a Loaded state with
        // zero items shows it over an empty list.
        ViewUtils.setVisible(binding.layoutEmptyChat, requests.isEmpty())
        ViewUtils.hide(binding.progressBar)
        ViewUtils.hide(binding.viewError)
        testimonies.clear()
        testimonies.addAll(requests)
        // A full rebind of every row; the lint suppression above covers this call.
        adapter.notifyDataSetChanged()
    }

    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Combining system bars with the IME gives the larger inset per side, e.g. a 48px nav bar
        // and an 800px keyboard yield 800px bottom padding so the last rows scroll above the
        // keyboard.
        val bs = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
        binding.header.setPadding(bars.left, bars.top, bars.right, 0)
        // The header takes only the top and side insets and the list only the bottom and side
        // ones, so neither is padded twice.
        binding.recyclerView.setPadding(bs.left, 0, bs.right, bs.bottom)
        ActivityUtils.updateSystemBars(this)
        // Insets are returned unconsumed, so child views still receive them.
        return insets
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
    }
}

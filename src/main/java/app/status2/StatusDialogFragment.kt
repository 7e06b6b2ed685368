/*
 * Dialog that lets the user pick one status from grouped lists, then send it or remove the current
 * one, through an injected StatusPresenter. onCreateDialog injects the presenter before building
 * the content view. The content view attaches this fragment as the presenter's view and starts
 * loading, and the presenter answers through showLoading, showGroups, showProgress, showContent or
 * showError. The adapter, the selection logic and StatusSpanLookup share one items list, which is
 * changed in place and followed by notifyDataSetChanged. Premium statuses open a purchase prompt
 * instead of being selected.
 */
package app.status2

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import logging.ErrorLogger
import app.model.GroupStatus
import app.model.Status
import app.status.StatusPresenter
import app.status.StatusView
import app.ui.hide
import app.ui.inflate
import app.ui.progressDialog
import app.ui.show
import app.ui.toastResource
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.util.AlertHelper
import javax.inject.Inject

class StatusDialogFragment : DialogFragment(), StatusView, StatusAdapter.OnStatusClickListener {

    private var adapter: StatusAdapter? = null
    private val items: MutableList<Any> = ArrayList()
    private var progressDialog: ProgressDialog? = null

    @Inject
    lateinit var presenter: StatusPresenter

    lateinit var progressBar: ProgressBar
    lateinit var recycler: RecyclerView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // This must run before createContentView below, which uses the presenter.
        OmbroApplication.instance.coreComponent.inject(this)

        val builder = AlertDialog.Builder(context!!)
                .setView(createContentView())
                .setTitle(R.string.select_status)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.remove, null)
                .setNegativeButton(android.R.string.cancel, null)

        return builder
                .create().apply {
                    setOnShowListener {
                        val btn = getButton(DialogInterface.BUTTON_POSITIVE)
                        val btnRemove = getButton(DialogInterface.BUTTON_NEUTRAL)
                        btn.setOnClickListener {
                            val a = adapter
                            // The result is null when the adapter is not set yet or when no Status
                            // in items is selected, and both cases show the warning instead of
                            // sending.
                            val status = a?.let {
                                items.filterIsInstance(Status::class.java)
                                        .firstOrNull { it.isSelected }
                            }
                            if (status == null) {
                                AlertHelper.show(this@StatusDialogFragment.context, R.string.warning, R.string.error_select_status)
                            } else {
                                presenter.sendStatus(status)
                            }
                        }
                        btnRemove.setOnClickListener {
                            presenter.removeStatus()
                        }
                    }
                }



    }

    override fun onDestroyView() {
        presenter.clear()
        super.onDestroyView()
    }

    private fun createContentView(): View {

        val contentView = context!!.inflate(R.layout.dialog_status, null, true) as ViewGroup

        recycler = contentView.findViewById(R.id.recyclerView)
        progressBar = contentView.findViewById(R.id.progressBar)

        presenter.attachView(this)
        // The adapter holds this same items list, so later changes to items appear after
        // notifyDataSetChanged.
        adapter = StatusAdapter(items, this).apply {
            recycler.adapter = this
        }

        // The grid has six columns. With StatusSpanLookup, a header followed by eight statuses
        // lays out as one full-width header row, then a row of six, then a row of two.
        GridLayoutManager(context, 6).apply {
            spanSizeLookup = StatusSpanLookup(this, this@StatusDialogFragment)
            recycler.layoutManager = this
        }

        // Loading starts only after the view is attached and the adapter and layout manager are in
        // place, because the callbacks touch recycler and progressBar.
        presenter.loadStatus()


        return contentView
    }

    override fun hideLoading() {
        progressBar.hide()
    }

    override fun showLoading() {
        // Clearing items before the notify keeps the grid empty while the progress bar shows.
        items.clear()
        recycler.adapter?.notifyDataSetChanged()
        progressBar.show()
    }

    override fun showProgress() {
        progressDialog = context?.progressDialog(R.string.loading)
    }

    override fun hideProgress() {
        progressDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
        // The reference is reset so that a later hideProgress does nothing.
        progressDialog = null
    }

    override fun showGroups(groups: List<Any>) {
        items.clear()
        items.addAll(groups)
        recycler.adapter?.notifyDataSetChanged()
    }

    override fun showContent() {
        context?.toastResource(R.string.status_changed_success)
        dismiss()
    }

    override fun showError(throwable: Throwable) {
        ErrorLogger.log(throwable)
        context?.toastResource(R.string.error)
    }


    override fun onStatusClick(status: Status) {

        // Premium statuses are never selected here; the user is offered a purchase instead.
        if (status.isPremium) {

            activity?.apply {

                AlertDialog.Builder(this).apply {
                    setTitle(R.string.status_premium_title)
                    setMessage(this@StatusDialogFragment.getString(R.string.status_premium_message, status.groupName))
                    setPositiveButton(android.R.string.yes, { _, _ ->

                        (this@StatusDialogFragment.activity as? HomeActivity)?.billingManager?.apply {
                            purchase(status.type, "inapp")
                        }

                    })
                    setNegativeButton(android.R.string.no, null)
                    show()
                }


            }


        } else {
            adapter?.apply {
                // Clearing every Status before marking the clicked one keeps at most one selected.
                // The OK handler relies on this when it takes the first selected status.
                items.filterIsInstance(Status::class.java)
                        .forEach { it.isSelected = false }

                status.isSelected = true
                notifyDataSetChanged()
            }
        }
    }

    // Group titles take the whole row, statuses one cell each.
    class StatusSpanLookup(private val manager: GridLayoutManager,
                           private val fragment: StatusDialogFragment) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // This reads the same list the adapter shows, and a position beyond its end gets span
            // 1 instead of throwing.
            val item = fragment.items.getOrNull(position)

            item?.apply {

                val spanSize = when (this) {
                    is GroupStatus -> manager.spanCount
                    else -> null
                }

                return spanSize ?: 1
            }

            return 1

        }
    }
}

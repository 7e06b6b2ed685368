/*
 * Modal dialog that loads categories through CategoryPresenter and passes the one the user picks
 * to its Listener. The view is built, the presenter attached and loading started inside
 * onCreateDialog, and the list appears once showCategories installs a CategoryAdapter. The OK
 * button is rewired after the dialog is shown, so it can keep the dialog open when nothing is
 * selected. The presenter is cleared in onDestroyView.
 */
package com.landatro.ombroamigo.feature.advice.create.ui

import app.advice.send.CategoryPresenter
import app.advice.send.CategoryView
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.AlertHelper
import javax.inject.Inject
import logging.ErrorLogger
import app.model.Category
import app.ui.hide
import app.ui.inflate
import app.ui.show
import app.ui.toastResource

class CategoryDialogFragment : DialogFragment(), CategoryView {

  @Inject lateinit var presenter: CategoryPresenter
  lateinit var recycler: RecyclerView
  lateinit var progressBar: ProgressBar
  /**
   * Set by the host after construction and not saved. After the fragment is recreated it is null,
   * and OK then shows a try-again warning and closes.
   */
  var listener: Listener? = null
  /**
   * Null until showCategories runs, so pressing OK before loading ends behaves like no selection.
   */
  private var adapter: CategoryAdapter? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    OmbroApplication.instance.coreComponent.inject(this)

    val alertDialog = AlertDialog.Builder(context!!)
        .setView(createView())
        .setTitle(R.string.select_category)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, null)
        .setNegativeButton(android.R.string.cancel, null)
        .create()

    // The buttons exist only once the dialog is shown. Replacing the positive click listener
    // bypasses AlertDialog's automatic dismiss, so an empty selection leaves the dialog open.
    alertDialog.setOnShowListener {
      val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
      positiveButton.setOnClickListener {
        val selectedCategory = adapter?.selectedCategory

        when {
          selectedCategory == null -> AlertHelper.show(context, R.string.warning, R.string.error_select_category)
          listener == null -> {
            AlertHelper.show(context, R.string.warning, R.string.error_try_again)
            alertDialog.dismiss()
          }
          else -> {
            listener?.onCategorySelected(selectedCategory)

            alertDialog.dismiss()
          }
        }
      }
    }

    return alertDialog
  }

  private fun createView(): View {
    val view = context!!.inflate(R.layout.dialog_category, parent = null, attachToRoot = true) as ViewGroup
    recycler = view.findViewById(R.id.recyclerView)
    progressBar = view.findViewById(R.id.progressBar)

    // The view is attached before loadCategories, so the loading and result callbacks have a
    // target.
    presenter.attachView(this)
    recycler.layoutManager = LinearLayoutManager(context)
    presenter.loadCategories()

    return view
  }

  override fun onDestroyView() {
    // Mirrors attachView in createView, so the presenter stops reaching the views that are being
    // destroyed.
    presenter.clear()

    super.onDestroyView()
  }

  override fun hideLoading() {
    progressBar.hide()
  }

  override fun showLoading() {
    progressBar.show()
  }

  override fun showCategories(categories: List<Category>) {
    adapter = CategoryAdapter(categories)

    recycler.adapter = adapter
  }

  override fun showError(throwable: Throwable) {
    ErrorLogger.log(throwable)
    context?.toastResource(R.string.error)
  }

  interface Listener {
    fun onCategorySelected(category: Category)
  }
}

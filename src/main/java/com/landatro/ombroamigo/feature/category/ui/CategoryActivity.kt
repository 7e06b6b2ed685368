/*
 * Lets the user pick categories from a two-column grid and save them through the injected
 * presenter. onCreate injects and attaches the presenter, builds the adapter on the shared
 * categories list, then asks for data, which the presenter returns through showCategories and the
 * other CategoryView callbacks. The adapter flips isSelected on those same objects, saveSelection
 * later reads them, and a successful save returns RESULT_OK to the caller.
 */
package com.landatro.ombroamigo.feature.category.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem
import app.category.CategoryPresenter
import app.category.CategoryView
import app.lock.activity.LockedActivity
import app.ui.hide
import app.ui.show
import app.ui.toastResource
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import app.model.SelectedCategory
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_category.*
import logging.ErrorLogger

class CategoryActivity : LockedActivity(), CategoryView {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_category)
    // Injection must come before attachView, since presenter is lateinit and reading it earlier
    // throws.
    OmbroApplication.instance.coreComponent.inject(this)

    presenter.attachView(this)

    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    setupRecycler()
    bindSaveButton()

    // Loads only after setupRecycler, because showCategories uses the lateinit categoryAdapter.
    presenter.loadCategories()
  }

  override fun onDestroy() {
    presenter.clear()
    super.onDestroy()
  }

  @Inject lateinit var presenter: CategoryPresenter

  lateinit var categoryAdapter: CategoryAdapter

  /**
   * The same list instance backs CategoryAdapter, so it is changed in place rather than
   * reassigned.
   */
  private val categories: ArrayList<SelectedCategory> = ArrayList()

  private fun bindSaveButton() {
    btnSave.setOnClickListener { saveSelection() }
  }

  private fun setupRecycler() = with(recyclerView) {
    categoryAdapter = CategoryAdapter(categories)
    layoutManager = GridLayoutManager(context, 2)
    adapter = categoryAdapter
  }

  override fun showLoading() = progress.show()

  override fun hideLoading() = progress.hide()

  override fun showCategories(selectedCategories: List<SelectedCategory>) {
    this.categories.clear()
    this.categories.addAll(selectedCategories)
    categoryAdapter.notifyDataSetChanged()
  }

  override fun showError(throwable: Throwable) {
    ErrorLogger.logError(throwable)
    this.toastResource(R.string.error)
  }

  override fun onSaveComplete() {
    this.toastResource(R.string.category_saved_success)
    // Sends back the intent this activity was started with.
    setResult(Activity.RESULT_OK, intent)
    finish()
  }

  private fun saveSelection() {
    // Reads the selection flags that CategoryAdapter toggles on these shared objects.
    val selectedCategories = categories
        .filter { it.isSelected }
        .map { it.category }

    if (selectedCategories.isEmpty()) {
      AlertDialog.Builder(this)
          .setMessage(R.string.error_select_category)
          .setPositiveButton(android.R.string.ok, null)
          .show()
    } else {
      // Passes the total category count along with the chosen ones.
      presenter.saveCategories(categories.size, selectedCategories)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem?) = when (item?.itemId) {
    android.R.id.home -> {
      finish()
      true
    }
    else -> super.onOptionsItemSelected(item)
  }

  companion object {
    fun createIntent(context: Context) = Intent(context, CategoryActivity::class.java)
  }
}

/*
 * Screen for writing an advice. The user picks a category through CategoryDialogFragment and types
 * text, and the send action checks both locally before passing the category id and trimmed text to
 * SendAdvicePresenter. The presenter answers through the SendAdviceView callbacks: it shows or
 * hides a progress dialog, routes to login, shows dialogs for invalid content, rate limits or
 * cooldown, or opens the detail of the sent advice and closes this screen. The presenter is
 * attached in onCreate after injection and cleared in onDestroy.
 */
package com.landatro.ombroamigo.feature.advice.create.ui

import app.advice.send.SendAdvicePresenter
import app.advice.send.SendAdviceView
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_advice_create.*
import app.lock.activity.LockedActivity
import logging.ErrorLogger
import app.model.Advice
import app.model.Category
import app.ui.progressDialog
import app.ui.toastResource

class AdviceCreateActivity : LockedActivity(), CategoryDialogFragment.Listener, SendAdviceView {

  @Inject lateinit var presenter: SendAdvicePresenter

  private var selectedCategory: Category? = null
  private var progressDialog: ProgressDialog? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_advice_create)

    // Injection must come before attachView, since presenter is lateinit.
    OmbroApplication.instance.coreComponent.inject(this)
    presenter.attachView(this)

    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
    }

    setupCategoryPicker()
  }

  override fun onDestroy() {
    presenter.clear()

    super.onDestroy()
  }

  private fun setupCategoryPicker() {
    edtCategory.setOnClickListener {
      val categoryDialog = CategoryDialogFragment()

      categoryDialog.listener = this
      categoryDialog.show(supportFragmentManager, "category")
    }
  }

  override fun hideLoading() {
    // The local copy allows a smart cast on the mutable field; if showLoading never ran, nothing
    // is dismissed.
    val progressDialog = progressDialog
    if (progressDialog != null && progressDialog.isShowing) {
      this.progressDialog?.dismiss()
    }
  }

  override fun showLoading() {
    // Only the latest dialog is kept, and hideLoading dismisses that one.
    progressDialog = progressDialog(R.string.loading)
  }

  override fun showLogin() {
    startActivity(LoginActivity.newIntent(this))
  }

  override fun showSentAdvice(advice: Advice) {
    startActivity(AdviceDetailActivity.newIntentForAdvice(this, advice))
    // Finishing removes the filled form from the back stack, so back from the detail screen does
    // not return here.
    finish()
  }

  override fun showError(throwable: Throwable) {
    ErrorLogger.log(throwable)
    toastResource(R.string.error)
  }

  override fun showForbidden() {
    toastResource(R.string.user_blocked)
  }

  override fun showInvalidAdvice() {
    AlertDialog.Builder(this)
        .setMessage(R.string.error_invalid_content)
        .setPositiveButton(android.R.string.ok, null)
        .show()
  }

  override fun showRateLimited() {
    AlertDialog.Builder(this)
        .setMessage(R.string.error_limit)
        .setPositiveButton(android.R.string.ok, null)
        .show()
  }

  override fun showCooldownMessage() {
    AlertDialog.Builder(this)
        .setMessage(R.string.error_limit_url)
        .setPositiveButton(android.R.string.ok, null)
        .show()
  }

  override fun onCategorySelected(category: Category) {
    // Kept for submitAdvice, because the text field only shows the name and the id is read from
    // here.
    selectedCategory = category

    edtCategory.text = category.name
  }

  override fun onBackPressed() {
    // The text is trimmed, so text that is only whitespace counts as empty and back leaves without
    // asking.
    val text = edtText.text?.trim()

    if (text != null && text.isNotEmpty()) {
      val builder = AlertDialog.Builder(this)
          .setMessage(R.string.confirm_exit_create)
          .setPositiveButton(android.R.string.yes) { _, _ ->
            finish()
          }
          .setNegativeButton(android.R.string.no, null)
      builder.show()
    } else {
      super.onBackPressed()
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_advice_create, menu)

    return true
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    return when (item?.itemId) {
      android.R.id.home -> {
        // The up arrow goes through the same discard confirmation as the back key.
        onBackPressed()
        true
      }
      R.id.action_send -> {
        submitAdvice()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  /**
   * The category is checked before the length. For example, 25 characters with no category gives
   * the category error, and a chosen category with "  hello  " (5 characters after trimming) gives
   * the size error.
   */
  private fun submitAdvice() {
    val text = edtText.text.toString().trim()
    val categoryId = selectedCategory?.id

    if (categoryId == null) {
      toastResource(R.string.error_select_category)
      return
    }

    // Length is counted after trimming, so 19 letters padded with spaces still fails, and 20 or
    // more go on to the presenter.
    if (text.length < 20) {
      toastResource(R.string.error_text_size)
      return
    }

    presenter.sendAdvice(categoryId, text)
  }

  companion object {

    fun createIntent(context: Context): Intent {
      return Intent(context, AdviceCreateActivity::class.java)
    }

  }
}

/*
 * Hosts a two-tab pager for one user and a moderation menu offering ban, warning and data
 * deletion. Each menu action opens a confirmation dialog whose positive button forwards the user
 * id and dialog input to the moderation presenter, which reports back through the view callbacks:
 * loading shows a progress dialog, and completion, warning and deletion show toasts. The presenter
 * is injected and attached in onCreate and detached in onDestroy.
 */
package com.landatro.ombroamigo.feature.quaviren.detail.pager.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.EditText
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import app.model.User
import kotlinx.android.synthetic.main.activity_quaviren_pager.*
import kotlinx.android.synthetic.main.dialog_block_data.view.*
import kotlinx.android.synthetic.main.dialog_delete_data.view.*
import app.lock.activity.LockedActivity
import logging.ErrorLogger
import app.moderation.ModerationActionPresenter
import app.moderation.ModerationActionView
import app.ui.progressDialog
import app.ui.toastResource

class QuavirenPagerActivity : LockedActivity(), ModerationActionView {
    companion object {
        fun createIntent(context: Context, user: User): Intent {
            val intent = Intent(context, QuavirenPagerActivity::class.java)
            // Read back under the same key by the lazy user property, which throws on first access
            // if it is missing.
            intent.putExtra("user", user)
            return intent
        }
    }

    lateinit var presenter: ModerationActionPresenter

    /**
     * Holds the dialog from the latest showLoading call so onRequestDone can close it; null until
     * then.
     */
    private var progressDialog: ProgressDialog? = null
    private val user: User by lazy { intent.getSerializableExtra("user") as User }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_quaviren_pager)

        OmbroApplication.instance.coreComponent.inject(this)
        presenter.attachView(this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The activity serves as the adapter's context for tab titles.
        viewPager.adapter = QuavirenPagerAdapter(supportFragmentManager, user, this)
        tabs.setupWithViewPager(viewPager)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun showLoading() {
        progressDialog = progressDialog(R.string.loading)
    }

    override fun onRequestDone() {
        progressDialog?.apply {
            // Guarded so a dialog already dismissed is not dismissed again; a null reference does
            // nothing.
            if (isShowing) dismiss()
        }
    }

    override fun showError(throwable: Throwable) {
        toastResource(R.string.error)
        ErrorLogger.log(throwable)
    }

    private fun showBlockDialog() {
        val content = layoutInflater.inflate(R.layout.dialog_block_data, null)
        val ckBlockIP = content.ckBlockIP as CheckBox

        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.dialog_confirm_ban_user, user.name))
        builder.setView(content)
        // The checkbox state is read at click time, so toggling it before pressing yes takes
        // effect.
        builder.setPositiveButton(android.R.string.yes, { dialog, which ->
            presenter.banUser(user.id, ckBlockIP.isChecked)
        })
        builder.setNegativeButton(android.R.string.no, null)
        builder.show()
    }

    private fun showWarningDialog() {
        val content = layoutInflater.inflate(R.layout.dialog_quaviren, null)
        val message = content.findViewById<EditText>(R.id.edtText)

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.warning)
        builder.setView(content)
        // The typed text is passed as is, including an empty string if nothing was entered.
        builder.setPositiveButton(android.R.string.ok, { dialog, which ->
            presenter.warn(user.id, message.text.toString())
        })
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.show()
    }

    private fun showDeleteDialog() {
        val content = layoutInflater.inflate(R.layout.dialog_delete_data, null)
        val deleteAdvices = content.ckDeleteAdvices as CheckBox
        val deleteComments = content.ckDeleteComments as CheckBox

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.delete)
        builder.setView(content)

        // Both checkbox states are sent together; the presenter receives them even if neither is
        // ticked.
        builder.setPositiveButton(android.R.string.yes, { dialog, which ->
            presenter.deleteData(user.id, deleteAdvices.isChecked, deleteComments.isChecked)
        })
        builder.setNegativeButton(android.R.string.no, null)
        builder.show()
    }

    override fun onWarned() {
        toastResource(R.string.user_blocked_success)
        finish()
    }

    /**
     * Finishing here closes the screen as soon as the presenter reports that loading ended.
     */
    override fun hideLoading() {
        toastResource(R.string.user_blocked_success)
        finish()
    }

    /**
     * Unlike onWarned and hideLoading, deletion leaves the screen open.
     */
    override fun onDeleted() {
        toastResource(R.string.user_data_deleted)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_quaviren_detail, menu)
        return true
    }

    /**
     * Handled items fall through to return true; unknown ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
            R.id.action_ban -> showBlockDialog()
            R.id.action_warning -> showWarningDialog()
            R.id.action_delete_data -> showDeleteDialog()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }
}

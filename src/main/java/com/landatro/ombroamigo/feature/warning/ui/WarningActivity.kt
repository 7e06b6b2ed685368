/*
 * Shows a single warning screen. The id passed in by createIntent is read lazily, and onCreate
 * injects the activity, attaches it to the presenter and asks for that warning. Results then come
 * back through the WarningView loading, warning and error callbacks, and the presenter is cleared
 * in onDestroy.
 */
package com.landatro.ombroamigo.feature.warning.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import app.ui.hide
import app.ui.show
import app.ui.toastResource
import kotlinx.android.synthetic.main.activity_warning.*
import app.lock.activity.LockedActivity
import logging.ErrorLogger
import app.model.Warning
import terms.TermsDialogFragment
import warning.WarningPresenter
import warning.WarningView
import javax.inject.Inject

class WarningActivity : LockedActivity(), WarningView {

    companion object IntentFactory {

        /**
         * Stores the id under the "id" extra, which is the same key warningId reads back.
         */
        fun createIntent(context: Context, id: String): Intent {
            val intent = Intent(context, WarningActivity::class.java)
            intent.putExtra("id", id)
            return intent
        }
    }

    @Inject
    lateinit var presenter: WarningPresenter

    /**
     * Falls back to an empty string when the extra is absent, so loadWarning still receives a
     * non-null id.
     */
    private val warningId by lazy {
        intent.getStringExtra("id") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warning)
        // Injection must run before presenter is used on the next line, or the lateinit property
        // throws.
        OmbroApplication.instance.coreComponent.inject(this)
        presenter.setValue(this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        presenter.loadWarning(warningId)
        setupListeners()
    }

    override fun onDestroy() {
        presenter.clear()
        super.onDestroy()
    }

    private fun setupListeners() {
        btnTerms.setOnClickListener {
            showTerms()
        }

        btnContactUs.setOnClickListener {
            contactUs()
        }
    }

    override fun hideLoading() {
        progressBar.hide()
    }

    override fun showLoading() {
        progressBar.show()
    }

    override fun showWarning(warning: Warning) {
        txtDescription.text = warning.message
    }

    /**
     * Shows a generic error toast and also hands the throwable to the error logger.
     */
    override fun showError(throwable: Throwable) {
        toastResource(R.string.error)
        ErrorLogger.logError(throwable)
    }

    private fun showTerms() {
        TermsDialogFragment().show(supportFragmentManager, "terms")
    }

    private fun contactUs() {
        // Opens a mail chooser whose subject is built from the app name and the warning title
        // strings.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@mail.example", null))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " v1.9.2 " + getString(R.string.warning))
        startActivity(Intent.createChooser(intent, getString(R.string.send_mail)))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow closes this screen instead of navigating to a parent activity.
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}

/*
 * Login screen that offers Facebook and Google sign-in plus a language picker, and hands each
 * provider token to an injected presenter that reports back through the LoginView methods.
 * onCreate injects the presenter and binds this view before any button or spinner is wired, so
 * every callback finds the presenter ready. Facebook results come through onActivityResult into
 * callbackManager, which fires the registered callback, while Google results arrive under
 * REQUEST_GOOGLE and are read directly. Known and unknown accounts both get a terms dialog whose
 * OK listener opens the next screen and finishes this activity. onDestroy clears the presenter.
 */
package com.landatro.ombroamigo.feature.sign.login.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.app.ProgressDialog

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.category.ui.CategoryActivity
import com.landatro.ombroamigo.feature.sign.register.ui.SignActivity

import app.model.Language
import app.base.LanguageAdapter
import app.lock.activity.LockedActivity
import app.login.LoginPresenter
import app.login.LoginView
import app.ui.progressDialog
import app.ui.toast
import app.ui.toastResource
import terms.TermsDialogFragment

import logging.ErrorLogger

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : LockedActivity(), LoginView {

    // Filled in by the inject call in onCreate; reading it before then throws, because it is
    // lateinit.
    @Inject
    lateinit var presenter: LoginPresenter

    // Kept so hideLoading can dismiss what showLoading opened; it stays null until the first
    // showLoading.
    private var progressDialog: ProgressDialog? = null
    // Set in setupGoogleSignIn; while it is null, a click on the Google button does nothing.
    private var googleApiClient: GoogleApiClient? = null

    // Activity results reach the Facebook callback only after onActivityResult forwards them here.
    private val callbackManager = CallbackManager.Factory.create()
    private val loginManager = LoginManager.getInstance()

    // A single no-op listener handed to enableAutoManage, so connection failures are ignored.
    private object ConnectionFailedListener : GoogleApiClient.OnConnectionFailedListener {
        override fun onConnectionFailed(result: ConnectionResult) {}
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, LoginActivity::class.java)

        /**
         * Tells Google sign-in results apart in onActivityResult; any other request code goes to
         * the Facebook callback manager.
         */
        private const val REQUEST_GOOGLE = 642

        /**
         * Passed as the read-permission list on each Facebook login; it is empty.
         */
        private val facebookPermissions = listOf<String>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Injection must come before setValue and setupLanguageSpinner, since both use the
        // presenter.
        OmbroApplication.instance.coreComponent.inject(this)
        presenter.setValue(this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupLoginButtons()
        setupFacebookCallback()
        setupGoogleSignIn()

        setupLanguageSpinner()
    }

    override fun onDestroy() {
        // Clears the presenter before super.onDestroy tears the activity down.
        presenter.clear()
        super.onDestroy()
    }

    private fun setupLoginButtons() {
        btnFacebook.setOnClickListener {
            loginManager.logInWithReadPermissions(this, facebookPermissions)
        }

        btnGoogle.setOnClickListener {
            // A local copy of the mutable property lets the null check smart-cast.
            val client = googleApiClient
            if (client != null) {
                val intent = Auth.GoogleSignInApi.getSignInIntent(client)
                startActivityForResult(intent, REQUEST_GOOGLE)
            }
        }
    }

    private fun setupLanguageSpinner() {
        val languages = presenter.getLanguages()
        val currentLanguage = presenter.getLanguage()
        // Example: with languages [en, pt] and current language pt, the index is 1; an unknown
        // current language gives -1, which falls back to 0, the first entry.
        val selectedIndex = languages.indexOfFirst { currentLanguage == it.type }.let {
            if (it != -1) it else 0
        }

        val adapter = LanguageAdapter(this, languages)
        spinnerLang.adapter = adapter
        spinnerLang.setSelection(selectedIndex)
        spinnerLang.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The cast expects the adapter to hold Language items.
                selectLanguage(adapter.getItem(position) as Language)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun selectLanguage(language: Language) {
        presenter.setLanguage(language)
    }

    private fun setupFacebookCallback() {
        // Logs out first, so any cached Facebook session is cleared before the button starts a new
        // login.
        loginManager.logOut()
        loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // A null result is dropped, and cancel and error give the user no feedback either.
                if (result != null) {
                    presenter.loginFacebook(result.accessToken.token)
                }
            }

            override fun onCancel() {}
            override fun onError(exception: FacebookException?) {}
        })
    }

    private fun setupGoogleSignIn() {
        // The same web client id string is used both for the ID token and for the server auth
        // code.
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .requestId()
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .build()

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        googleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, ConnectionFailedListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build()

        val client = googleApiClient

        // signOut runs only if the client is already connected at this point.
        if (client != null && client.isConnected) {
            Auth.GoogleSignInApi.signOut(client)
        }
    }

    override fun showLoading() {
        progressDialog = progressDialog(R.string.loading)
    }

    override fun hideLoading() {
        // Dismisses only a dialog that is still showing; with no dialog yet it does nothing.
        progressDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun showLoggedIn(username: String) {
        // The terms dialog must be accepted before the welcome-back flow goes on.
        val dialog = TermsDialogFragment()
        dialog.setOkListener(WelcomeBackDialogListener(dialog, this, username))
        dialog.show(supportFragmentManager, "terms")
    }

    override fun showAccountNotFound(provider: String, token: String) {
        // An unknown account also passes through the terms dialog, then goes to sign-up with its
        // provider and token.
        val dialog = TermsDialogFragment()
        dialog.setOkListener(SignUpDialogListener(dialog, this, provider, token))
        dialog.show(supportFragmentManager, "terms")
    }

    override fun showForbidden() {
        toastResource(R.string.user_blocked)
    }

    override fun showNotAcceptable() {
        AlertDialog.Builder(this)
                .setTitle(R.string.error_login_hours_title)
                .setMessage(R.string.error_login_hours_description)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    override fun showError(throwable: Throwable) {
        toastResource(R.string.error)
        ErrorLogger.log(throwable)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow closes the screen; other items go to the base class.
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // On OK, starts SignActivity with the provider and token taken from the failed login, then
    // finishes the login screen.
    private class SignUpDialogListener(
            val dialog: TermsDialogFragment,
            val activity: LoginActivity,
            val provider: String,
            val token: String) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
            val intent = SignActivity.createIntent(activity, provider, token)
            dialog.startActivity(intent)
            activity.finish()
        }
    }

    // On OK, opens CategoryActivity, shows a welcome-back toast with the username, then finishes
    // the login screen.
    private class WelcomeBackDialogListener(
            val dialog: TermsDialogFragment,
            val activity: LoginActivity,
            val username: String) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
            val intent = CategoryActivity.createIntent(activity)
            dialog.startActivity(intent)
            val text = dialog.getString(R.string.welcome_back, username)
            activity.toast(text)
            activity.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_GOOGLE) {

            // A missing or failed result shows the generic error toast; a missing ID token is
            // passed on as an empty string.
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result != null && result.isSuccess) {
                val account = result.signInAccount
                account?.let {
                    presenter.loginGoogle(account.idToken ?: "")
                }
            } else {
                toastResource(R.string.error)
            }

            val client = googleApiClient
            // Signs out after every Google attempt, so the chosen account is not kept for the next
            // try.
            if (client != null && client.isConnected) {
                Auth.GoogleSignInApi.signOut(client)
            }
        } else {
            // Every other request code is handed to Facebook's callback manager.
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }
}

/*
 * Non-cancelable dialog that shows the terms page for the stored language in a WebView and reports
 * acceptance through its OK button. Dependencies are injected when the dialog is created, and a
 * WebView client toggles the progress bar. setOkListener has to be called before onCreateDialog,
 * because the listener is handed to the builder only there.
 */
package terms

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import app.prefs.LanguageStore
import app.repository.BaseData
import app.ui.hide
import app.ui.inflate
import app.ui.show
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import javax.inject.Inject

class TermsDialogFragment : DialogFragment() {

    lateinit var languageSource: LanguageStore
        @Inject set

    private var okListener: DialogInterface.OnClickListener? = null

    fun setOkListener(listener: DialogInterface.OnClickListener?) {
        okListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Injection must run before createContentView, which reads languageSource.
        OmbroApplication.instance.coreComponent.inject(this)
        // The fragment applies its own flag to the dialog, so it is cleared here too.
        isCancelable = false
        val content = createContentView()
        return AlertDialog.Builder(context!!)
            .setView(content)
            .setTitle(R.string.terms)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, okListener)
            .create()
    }

    // Loads the terms page for the current language into a web view
    private fun createContentView(): View {
        val view = context!!.inflate(R.layout.dialog_terms, null, true)
        val webView = view.findViewById<WebView>(R.id.webView)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        val languageCode = languageSource.getLanguage()
        // The URL is built from the shared base URL, the language code and a fixed file name. For
        // example, code "en" gives the base URL followed by "/en/terms.html".
        webView.loadUrl("${BaseData.basePublicUrl}/$languageCode/terms.html")
        webView.webViewClient = TermsWebViewClient(progressBar)
        return view
    }

    /**
     * commitAllowingStateLoss keeps a call made after onSaveInstanceState from throwing, but the
     * dialog can then be missing after the state is restored.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        manager.beginTransaction()
            .add(this, tag)
            .commitAllowingStateLoss()
    }

    private var viewCache: HashMap<Int, View?>? = null

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private class TermsWebViewClient(private val progressBar: ProgressBar) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Shows the progress bar when a navigation inside the page starts and still lets the
            // WebView load the URL itself; onPageFinished hides the bar again.
            progressBar.show()
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageFinished(view: WebView, url: String) {
            progressBar.hide()
        }
    }
}

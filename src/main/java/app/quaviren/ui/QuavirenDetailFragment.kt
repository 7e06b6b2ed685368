/*
 * Shows a user's denounce causes and account timeline in one list. onCreateView injects the
 * presenter and attaches this view. onViewCreated then starts loading and builds the adapter over
 * the denounces list, which showDenounces refills in place. A long click sends text to the
 * presenter for translation, and the result appears in a dialog. A click opens the advice detail
 * screen for that id.
 */
package app.quaviren.ui

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.quaviren.presenter.QuavirenPresenter
import app.quaviren.presenter.QuavirenView
import app.model.User
import app.ui.hide
import app.ui.progressDialog
import app.ui.show
import app.ui.toastResource
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_quaviren_detail.*
import logging.ErrorLogger

/**
 * Shows the denounces and the account timeline of a [User].
 * A long click on a text translates it.
 */
class QuavirenDetailFragment : BaseFragment(), QuavirenView, QuavirenAdapter.CauseListener {

    @Inject
    lateinit var presenter: QuavirenPresenter

    /**
     * Read on first use from the arguments set by newInstance. It throws if the fragment has no
     * arguments or no user under ARG_USER.
     */
    private val user: User by lazy { arguments!!.getSerializable(ARG_USER) as User }

    private var progressDialog: ProgressDialog? = null

    /**
     * The adapter holds this same list, so it must be cleared and refilled in place rather than
     * replaced.
     */
    private val denounces = arrayListOf<Any>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_quaviren_detail, container, false)
        // Injection must come before attachView, since reading the lateinit presenter earlier
        // throws.
        OmbroApplication.instance.coreComponent.inject(this)
        presenter.attachView(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts before the adapter exists. If the result arrives first, showDenounces
        // still fills the list the adapter is then built on, and the null-safe notify is skipped.
        presenter.loadDenounces(user.id)
        setupRecyclerView()
    }

    /**
     * clear() runs each time the view is destroyed, and onCreateView attaches this view again when
     * it is recreated.
     */
    override fun onDestroyView() {
        presenter.clear()
        super.onDestroyView()
    }

    private fun setupRecyclerView() {
        val recyclerView = this.recyclerView
        recyclerView.adapter = QuavirenAdapter(denounces, this)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
    }

    override fun hideLoading() {
        progressBar.hide()
    }

    override fun showLoading() {
        progressBar.show()
    }

    override fun showDenounces(data: List<Any>) {
        denounces.clear()
        denounces.addAll(data)
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun showError(throwable: Throwable) {
        context?.toastResource(R.string.error)
        ErrorLogger.log(throwable)
    }

    override fun showProgressDialog() {
        // Stays null when the fragment has no context, and hideProgressDialog then does nothing.
        progressDialog = context?.progressDialog(R.string.loading)
    }

    override fun hideProgressDialog() {
        // The dialog is dismissed only while showing. The reference is kept, and the next
        // showProgressDialog replaces it.
        if (progressDialog?.isShowing == true) {
            progressDialog!!.dismiss()
        }
    }

    override fun showMessage(text: String) {
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
        }

    }

    override fun onAdviceClick(adviceId: String) {
        // The context must be present here, or the call throws.
        startActivity(AdviceDetailActivity.IntentBuilder.newIntentForId(context!!, adviceId))
    }

    override fun onTextLongClick(text: String) {
        presenter.translate(text)
    }

    companion object Factory {

        private const val ARG_USER = "user"

        /**
         * The user is stored as a Serializable under ARG_USER, which is where the lazy user
         * property reads it from.
         */
        fun newInstance(user: User): Fragment {
            val fragment = QuavirenDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_USER, user)
            fragment.arguments = bundle
            return fragment
        }
    }
}

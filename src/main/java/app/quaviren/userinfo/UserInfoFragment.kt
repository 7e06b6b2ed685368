/*
 * Hosts the denounced-user info screen. It reads a User from its arguments, injects and attaches
 * QuavirenInfoPresenter, and asks the presenter for data once the view exists. The presenter calls
 * back into showItems, showError, the loading toggles and the title getters. Results are copied
 * into the list the adapter was built with, and row taps open the pager, advices or comments
 * screen for the tapped user.
 */
package app.quaviren.userinfo

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.quaviren.info.QuavirenInfoPresenter
import app.quaviren.info.QuavirenInfoView
import app.model.User
import app.ui.hide
import app.ui.show
import app.ui.toastResource
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.quaviren.detail.advices.QuavirenAdvicesActivity
import com.landatro.ombroamigo.feature.quaviren.detail.comments.ui.QuavirenCommentsActivity
import com.landatro.ombroamigo.feature.quaviren.detail.pager.ui.QuavirenPagerActivity
import logging.ErrorLogger
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_quaviren_user_info.*

class UserInfoFragment : BaseFragment(), QuavirenInfoView, UserInfoAdapter.UserInfoListener {

    // Shared with UserInfoAdapter; showItems refills this list instead of replacing it.
    private val items = mutableListOf<Any>()

    // Throws if the fragment was not built through newInstance: a null arguments bundle fails the
    // !!, and a missing entry fails the cast to User.
    private val user by lazy { arguments!!.getSerializable(ARG_USER) as User }

    @Inject lateinit var presenter: QuavirenInfoPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_quaviren_user_info, container, false)
        // Injection must run before attachView, because presenter is lateinit and stays unset
        // until then.
        OmbroApplication.instance.coreComponent.inject(this)
        presenter.attachView(this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is set up before the fetch so that showItems has something to notify.
        setupRecyclerView()

        presenter.fetchQuavirenInfo(user)
    }

    private fun setupRecyclerView() {
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)

            adapter = UserInfoAdapter(items, this@UserInfoFragment)

            addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
        }

    }

    override fun onDestroyView() {
        presenter.clear()
        super.onDestroyView()
    }

    override fun showItems(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items)
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun showError(throwable: Throwable) {
        ErrorLogger.log(throwable)
        // The error is always logged; the toast is skipped if the fragment no longer has a
        // context.
        this.context?.toastResource(R.string.error)
    }

    override fun onUserSelected(user: User) {
        // context!! throws if the fragment is detached when a row is tapped.
        startActivity(QuavirenPagerActivity.createIntent(context!!, user))
    }

    override fun onAdvicesRequested(user: User) {
        startActivity(QuavirenAdvicesActivity.createIntent(context!!, user))
    }

    override fun onCommentsRequested(user: User) {
        startActivity(QuavirenCommentsActivity.createIntent(context!!, user))
    }

    // getString needs the fragment to be attached; the presenter calls these getters while it
    // builds the list.
    override fun getPossibleAccountsTitle() = getString(R.string.possible_users_accounts)

    override fun getOtherAccountsTitle() = getString(R.string.other_accounts)

    override fun getWarningsTitle() = getString(R.string.warnings)

    override fun hideLoading() { progressBar.hide() }

    override fun showLoading() { progressBar.show() }

    companion object {
        private const val ARG_USER = "user"

        /**
         * Stores the user as a Serializable under ARG_USER, where the lazy user property reads it
         * back.
         */
        fun newInstance(user: User): Fragment {
            val fragment = UserInfoFragment()

            val bundle = Bundle()
            bundle.putSerializable(ARG_USER, user)

            fragment.arguments = bundle
            return fragment
        }
    }

}

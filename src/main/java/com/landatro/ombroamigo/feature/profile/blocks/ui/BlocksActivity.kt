/*
 * Screen that lists blocked users and lets one be unblocked, driven by BlockedPresenter through
 * the BlockedView callbacks. onCreate injects the presenter and attaches this view before asking
 * it to load, and onDestroy detaches it. The activity owns the mutable users list that the adapter
 * reads. showBlockedUsers replaces the list's contents, showUnblocked removes one entry, and both
 * toggle the empty message. An unblock goes from a row tap to a one-item menu, then to a confirm
 * dialog, then to presenter.unblockUser. The result comes back through showUnblocked or the
 * progress and error callbacks.
 */
package com.landatro.ombroamigo.feature.profile.blocks.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import app.blocked.BlockedPresenter
import app.blocked.BlockedView
import app.lock.activity.LockedActivity
import app.model.User
import app.model.UserBlocked
import app.ui.hide
import app.ui.progressDialog
import app.ui.setVisible
import app.ui.show
import app.ui.toastResource
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.profile.blocks.ui.BlockedUsersAdapter.UnblockListener
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_blocks.*
import logging.ErrorLogger

class BlocksActivity : LockedActivity(),
        UnblockListener,
        BlockedView
{
    companion object {

        fun createIntent(context: Context) : Intent
        {
            return Intent(context, BlocksActivity::class.java)
        }
    }


    // Set by the inject call in onCreate; any use before that throws.
    @Inject lateinit var presenter: BlockedPresenter
    private var loadingDialog: ProgressDialog? = null
    // The same instance is handed to the adapter, so it is only ever changed in place and never
    // replaced.
    private val users: MutableList<UserBlocked> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocks)


        OmbroApplication.instance.coreComponent.inject(this)
        // The view has to be attached before loadBlocked so that the presenter's callbacks have a
        // target.
        presenter.attachView(this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // If results arrive before setupRecyclerView runs, the adapter is still null, which is why
        // the callbacks use safe calls. The list is filled anyway, and the adapter created next
        // reads it.
        presenter.loadBlocked()

        setupRecyclerView()
    }


    override fun onDestroy()
    {
        presenter.detachView()
        super.onDestroy()
    }


    private fun setupRecyclerView()
    {
        recyclerView.adapter = BlockedUsersAdapter(users, this)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
    }



    // The inline progress bar covers list loading, while the modal dialog from showProgress covers
    // single actions.
    override fun showLoading()
    {
        progressBar.show()
        txtEmptyMessage.hide()
    }


    override fun hideLoading()
    {
        progressBar.hide()
    }


    override fun showProgress()
    {
        loadingDialog = progressDialog(R.string.loading)
    }


    override fun hideProgress()
    {
        if (loadingDialog?.isShowing == true)
        {
            loadingDialog!!.dismiss()
            // Clearing the reference lets the next showProgress start with a new dialog.
            loadingDialog = null
        }
    }


    override fun showBlockedUsers(users: List<UserBlocked>)
    {
        this.users.clear()
        this.users.addAll(users)
        recyclerView.adapter?.notifyDataSetChanged()

        // Checks the argument, which has the same contents as this.users after the copy.
        txtEmptyMessage.setVisible(users.isEmpty())
    }


    override fun showError(throwable: Throwable)
    {
        toastResource(R.string.error)
        ErrorLogger.log(throwable)
    }


    override fun onUnblock(user: User)
    {
        val items = arrayOf<CharSequence>(getString(R.string.unblock_user))

        AlertDialog.Builder(this)
                .setItems(items)
                { _, which ->
                    when(which)
                    {
                        // Index 0 is the only entry in items, which is the unblock option.
                        0 -> showUnblockConfirm(user)
                    }
                }
                .show()
    }


    private fun showUnblockConfirm(user: User)
    {
        val builder = AlertDialog.Builder(this)
        // The name is trimmed only for this message.
        builder.setMessage(getString(R.string.confirm_unblock_user, user.name.trim()))
                .setPositiveButton(R.string.unblock_user, { _, _ -> presenter.unblockUser(user) })
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }


    override fun showUnblocked(user: User)
    {
        toastResource(R.string.user_unblocked_success)

        // Matched by User equality. If no row matches, only the toast and the empty message
        // change. For example, with three rows and the match at index 1, that row is removed and
        // notifyItemRemoved(1) animates it out.
        val index = users.indexOfFirst { it.user == user }
        if (index != -1)
        {
            users.removeAt(index)
            recyclerView.adapter?.notifyItemRemoved(index)
        }

        txtEmptyMessage.setVisible(users.isEmpty())
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean
    {
        when(item?.itemId)
        {
            // The up arrow, enabled in onCreate, simply closes the screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
    
}

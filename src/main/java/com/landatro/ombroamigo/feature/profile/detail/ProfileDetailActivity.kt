/*
 * Shows a user's name as the screen's text and title, under the lock behaviour of
 * BaseLockedActivity. Every intent builder ends in the private intentFor, which puts the id and
 * name extras; onCreate reads them back.
 */
package com.landatro.ombroamigo.feature.profile.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.model.User
import com.landatro.ombroamigo.feature.common.model.UserUiModel
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import databinding.ActivityProfileDetailBinding

/** A user's profile: the user's name, opened from the androidx screens by the user. */
class ProfileDetailActivity : BaseLockedActivity() {

    companion object {
        const val EXTRA_ID = "id"
        const val EXTRA_NAME = "name"

        fun newIntent(context: Context, user: User): Intent = intentFor(context, user.id, user.name)

        fun intentFor(context: Context, user: User): Intent = newIntent(context, user)

        fun intentFor(context: Context, id: String): Intent = intentForId(context, id)

        fun createIntent(context: Context, user: UserUiModel): Intent = intentFor(context, user.id, user.name)

        fun userIntent(context: Context, user: account.User): Intent = intentFor(context, user.id, user.name)

        /**
         * Passes a null name, so onCreate falls back to showing the id.
         */
        fun intentForId(context: Context, id: String): Intent = intentFor(context, id, null)

        private fun intentFor(context: Context, id: String?, name: String?): Intent =
            Intent(context, ProfileDetailActivity::class.java).putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, name)
    }

    /**
     * An empty string when the intent carries no id extra.
     */
    val profileId: String get() = intent.getStringExtra(EXTRA_ID).orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityProfileDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Example: an intent from intentForId(context, "42") has no name, so the text and the
        // title both show 42.
        binding.txtName.text = intent.getStringExtra(EXTRA_NAME) ?: intent.getStringExtra(EXTRA_ID)
        // Set after the text, so the title is whichever of name or id was shown.
        title = binding.txtName.text
    }
}

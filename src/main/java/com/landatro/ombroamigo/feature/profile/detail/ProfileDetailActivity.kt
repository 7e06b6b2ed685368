package com.landatro.ombroamigo.feature.profile.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import databinding.ActivityProfileDetailBinding

/** A user's profile, opened from a chat by the user or by a profile link's id. */
class ProfileDetailActivity : BaseLockedActivity() {

    companion object {
        private const val PARAM_ID = "id"
        private const val PARAM_NAME = "name"

        fun userIntent(context: Context, user: account.User): Intent =
            intentForId(context, user.id).putExtra(PARAM_NAME, user.name)

        fun intentForId(context: Context, id: String): Intent =
            Intent(context, ProfileDetailActivity::class.java).putExtra(PARAM_ID, id)
    }

    val profileId: String get() = intent.getStringExtra(PARAM_ID).orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityProfileDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.txtName.text = intent.getStringExtra(PARAM_NAME) ?: profileId
    }
}

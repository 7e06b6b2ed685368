package com.landatro.ombroamigo.feature.profile.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.model.User
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import databinding.ActivityProfileDetailBinding

/** A user's profile, opened from the older advice detail screen by the user. */
class ProfileDetailActivity : BaseLockedActivity() {

    companion object {
        private const val PARAM_ID = "id"
        private const val PARAM_NAME = "name"

        fun newIntent(context: Context, user: User): Intent =
            Intent(context, ProfileDetailActivity::class.java).putExtra(PARAM_ID, user.id).putExtra(PARAM_NAME, user.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityProfileDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.txtName.text = intent.getStringExtra(PARAM_NAME) ?: intent.getStringExtra(PARAM_ID)
    }
}

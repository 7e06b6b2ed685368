package com.landatro.ombroamigo.feature.profile.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import databinding.ActivityProfileDetailBinding
import user.User

/** A user's profile: the name (or, opened by a link, the id) of the user. */
class ProfileDetailActivity : BaseLockedActivity() {

    companion object {
        fun intentFor(context: Context, user: User) =
            Intent(context, ProfileDetailActivity::class.java).putExtra("user", user)

        fun intentFor(context: Context, id: String) =
            Intent(context, ProfileDetailActivity::class.java).putExtra("id", id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityProfileDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val user = intent.getSerializableExtra("user") as User?
        binding.txtName.text = user?.name ?: intent.getStringExtra("id")
    }
}

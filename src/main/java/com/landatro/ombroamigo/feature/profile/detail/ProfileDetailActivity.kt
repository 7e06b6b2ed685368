package com.landatro.ombroamigo.feature.profile.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.landatro.ombroamigo.feature.common.model.UserUiModel
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity

/** A user's profile: the user's name. */
class ProfileDetailActivity : BaseLockedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra(EXTRA_NAME) })
        title = intent.getStringExtra(EXTRA_NAME)
    }

    companion object {
        const val EXTRA_ID = "id"
        const val EXTRA_NAME = "name"

        fun createIntent(context: Context, user: UserUiModel): Intent =
            Intent(context, ProfileDetailActivity::class.java)
                .putExtra(EXTRA_ID, user.id)
                .putExtra(EXTRA_NAME, user.name)
    }
}

// MERGE STAND-IN (delete at merge): the merged gen-B chat screen comes from another branch; this
// holds only the intent builders that the push service and the newer notification list call, so
// that they compile and their tests run on this branch.
package com.landatro.ombroamigo.feature.chat.detail

import android.content.Context
import android.content.Intent
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity

class ChatDetailActivity : BaseLockedActivity() {
    companion object {
        fun createIntent(context: Context, userId: String, token: String): Intent =
            Intent(context, ChatDetailActivity::class.java).putExtra("userId", userId).putExtra("token", token)

        fun createIntentFromProfile(context: Context, username: String, profileId: String): Intent =
            Intent(context, ChatDetailActivity::class.java).putExtra("username", username).putExtra("userId", profileId)
    }
}

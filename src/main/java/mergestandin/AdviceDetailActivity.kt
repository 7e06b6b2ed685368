// MERGE STAND-IN (delete at merge): the merged gen-B advice detail screen comes from another
// branch; this holds only the intent builder that the push service and the newer notification list
// call, so that they compile and their tests run on this branch.
package com.landatro.ombroamigo.feature.advice.detail

import android.content.Context
import android.content.Intent
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity

class AdviceDetailActivity : BaseLockedActivity() {
    companion object {
        fun createIntent(context: Context, id: String): Intent =
            Intent(context, AdviceDetailActivity::class.java).putExtra("id", id)
    }
}

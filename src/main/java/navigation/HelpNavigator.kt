package navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.repository.BaseData

/** Opens the help pages (public site) at a topic. */
object HelpNavigator {
    fun openHelp(context: Context, topic: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("${BaseData.basePublicUrl}/help.html#$topic"))
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }
}

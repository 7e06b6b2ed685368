/*
 * Two screen helpers: showing the keyboard through AlertHelper, and opening a chooser for writing
 * a mail.
 */
package helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.AlertHelper

object KeyboardUtils {

    fun showKeyboard(view: View) = AlertHelper.showKeyboard(view)

    /** Offers the mail apps, with a mail to support. */
    fun openContactUs(activity: Activity) {
        val email = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null))
        // A SENDTO intent with a mailto address limits the chooser to mail apps. The subject is
        // the app's name.
        email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
        activity.startActivity(Intent.createChooser(email, activity.getString(R.string.send_mail)))
    }
}

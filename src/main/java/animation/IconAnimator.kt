package animation

import android.widget.ImageView
import com.landatro.ombroamigo.util.RevealAnimator

/** The pop of a vote icon. */
object IconAnimator {
    fun animate(icon: ImageView) = RevealAnimator.animateFavorite(icon)
}

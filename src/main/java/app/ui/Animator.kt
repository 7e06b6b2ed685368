package app.ui

import android.animation.Animator
import com.landatro.ombroamigo.util.AnimatorAdapter

/**
 * Runs [action] once the animation ends (also after a cancel, which ends it too).
 */
fun Animator.doOnEnd(action: (Animator) -> Unit) {
    addListener(object : AnimatorAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            action(animation)
        }
    })
}

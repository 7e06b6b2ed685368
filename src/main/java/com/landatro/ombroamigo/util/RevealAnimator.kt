/*
 * Runs view animations: a shrink-then-overshoot pulse for a favorite button, and a circular reveal
 * or hide that falls back to an alpha fade before Lollipop. reveal takes the circle's x from the
 * horizontal screen centre of a reference view, or of the target when none is given, and its y
 * from half the target's height, then passes them to startReveal.
 */
package com.landatro.ombroamigo.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import app.ui.show

object RevealAnimator {

    /**
     * A tension of 5 makes the grow phase overshoot clearly past full size before settling.
     */
    private val overshootInterpolator = OvershootInterpolator(5f)
    private val decelerateInterpolator = DecelerateInterpolator()

    fun animateFavorite(btnFavorite: ImageView) {
        val shrink = AnimatorSet()
        shrink.play(ObjectAnimator.ofFloat(btnFavorite, "scaleX", 1f, 0.2f))
            .with(ObjectAnimator.ofFloat(btnFavorite, "scaleY", 1f, 0.2f))
            .with(ObjectAnimator.ofFloat(btnFavorite, "alpha", 1f, 0.5f))

        shrink.duration = 300
        shrink.interpolator = decelerateInterpolator
        // Alpha is reset to 1 when the shrink ends, because grow animates only scale.
        shrink.addListener(object : AnimatorAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                btnFavorite.alpha = 1f
            }
        })
        // Because grow is set to run after shrink, starting grow alone plays both in order: 300 ms
        // down, then 300 ms back up.
        val grow = AnimatorSet()
        grow.play(ObjectAnimator.ofFloat(btnFavorite, "scaleX", 0.2f, 1f))
            .with(ObjectAnimator.ofFloat(btnFavorite, "scaleY", 0.2f, 1f))
            .after(shrink)

        grow.duration = 300
        grow.interpolator = overshootInterpolator
        grow.start()
    }


    fun reveal(view: View?, viewAction: View, open: Boolean, animatorAdapter: AnimatorAdapter) {
        startReveal((view ?: viewAction).centerX(), viewAction.height / 2, viewAction, open, animatorAdapter)
    }

    fun startReveal(cx: Int, cy: Int, viewAction: View, open: Boolean, animatorAdapter: AnimatorAdapter?) {
        // The view is made visible before animating; on close it stays visible after the animation
        // unless the listener hides it.
        viewAction.show()
        val animator: Animator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animator = ViewAnimationUtils.createCircularReveal(
                viewAction, cx, cy,
                (if (open) 0 else viewAction.width).toFloat(), (if (open) viewAction.width else 0).toFloat()
            )
        } else {
            // The fallback sets the starting alpha, then fades to 1 when opening or to 0 when
            // closing.
            viewAction.alpha = (if (open) 0 else 1).toFloat()
            animator = ObjectAnimator.ofFloat(viewAction, "alpha", (if (open) 1 else 0).toFloat())
        }
        // The listener is attached before start so that onAnimationStart is also delivered.
        if (animatorAdapter != null) animator.addListener(animatorAdapter)
        animator.start()
    }

    private fun View.centerX(): Int {
        val location = IntArray(2)
        this.getLocationOnScreen(location)
        return location[0] + this.width / 2
    }

}

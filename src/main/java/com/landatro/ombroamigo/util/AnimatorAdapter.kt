/*
 * Gives empty bodies for every Animator.AnimatorListener callback, so its open subclasses override
 * only the callbacks they need.
 */
package com.landatro.ombroamigo.util

import android.animation.Animator

open class AnimatorAdapter : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }

}

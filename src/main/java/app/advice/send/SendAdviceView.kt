/*
 * View contract for the outcomes of sending an advice: success, login, cooldown, rate limit,
 * rejection and errors.
 */
package app.advice.send

import app.model.Advice
import loading.LoadingView

interface SendAdviceView : LoadingView {
    fun showSentAdvice(advice: Advice)
    fun showError(ex: Throwable)
    fun showCooldownMessage()
    fun showLogin()
    fun showForbidden()
    fun showRateLimited()
    fun showInvalidAdvice()
}

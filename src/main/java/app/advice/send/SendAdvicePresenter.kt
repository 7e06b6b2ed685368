/*
 * Validates and posts a new advice in a category. sendAdvice first needs a non-empty user id.
 * checkText then applies a content filter, a link cooldown and an advice cooldown, and skips all
 * three for admins or when content checking is off in config. Only a successful create records the
 * advice time, plus the link time when the text holds a web URL. Those times feed the next
 * cooldown checks. HTTP 403 and 406 map to their own messages.
 */
package app.advice.send

import android.util.Patterns
import app.model.Advice
import app.repository.AdviceRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import com.landatro.ombroamigo.util.RetrofitException
import com.landatro.ombroamigo.util.RxUtils
import com.landatro.ombroamigo.util.TextFilter
import io.reactivex.rxkotlin.plusAssign
import loading.LoadingTransformer
import presenter.BasePresenter
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.Date

class SendAdvicePresenter(
    private val adviceSource: AdviceRepository,
    private val configDataManager: ConfigDataManager,
    private val userSource: UserAccountManager
) : BasePresenter<SendAdviceView>() {

    private val loading = LoadingTransformer<Advice>()

    override fun attachView(view: SendAdviceView) {
        super.attachView(view)
        disposables += loading.bind(view)
    }

    /**
     * True when no advice is recorded or its cooldown has passed: last advice at 10:00 with a
     * 5-minute limit allows sending after 10:05.
     */
    private fun checkAdviceTimeLimit(): Boolean {
        val lastAdvice = configDataManager.lastAdvice
        return if (lastAdvice != null) {
            val max = Calendar.getInstance()
            max.time = lastAdvice
            max.add(Calendar.MINUTE, configDataManager.adviceLimitMinute)
            max.time < Date()
        } else {
            true
        }
    }

    // A link is allowed once its own cooldown has passed and the advice limit allows it as well
    private fun checkLinkTimeLimit(): Boolean {
        val lastLink = configDataManager.lastLink
        return if (lastLink != null) {
            val max = Calendar.getInstance()
            max.time = lastLink
            max.add(Calendar.MINUTE, configDataManager.linkLimitMinute)
            max.time < Date() && checkAdviceTimeLimit()
        } else {
            true
        }
    }

    /**
     * Runs only after the server accepts the advice, so a failed send starts no cooldown.
     */
    private fun updateTimes(text: String) {
        if (Patterns.WEB_URL.matcher(text).find()) {
            configDataManager.lastLink = Date()
        }
        configDataManager.lastAdvice = Date()
    }

    private fun checkText(text: String): Boolean {
        val user = userSource.getCurrentUser()
        // Admins and a disabled content check bypass the filter and both cooldowns.
        if (user?.isAdmin == true || !configDataManager.isAdviceCheckContent) {
            return true
        }

        val isClean = TextFilter.isClean(text)
        return if (!isClean) {
            value?.showInvalidAdvice()
            false
        } else {
            // find() matches a URL anywhere in the text, not just the whole text.
            val isLink = Patterns.WEB_URL.matcher(text).find()
            if (isLink) {
                val linkAllowed = checkLinkTimeLimit()
                // A link cooldown failure returns before the advice limit is checked, so only one
                // message is shown.
                if (!linkAllowed) {
                    value?.showCooldownMessage()
                    return false
                }
            }

            val adviceAllowed = checkAdviceTimeLimit()
            if (!adviceAllowed) {
                value?.showRateLimited()
                false
            } else {
                true
            }
        }
    }

    fun sendAdvice(categoryId: Int, text: String) {
        val userId = userSource.userId
        // A null or empty id prompts login and sends nothing.
        if (userId.isNullOrEmpty()) {
            value?.showLogin()
            return
        }

        if (!checkText(text)) {
            return
        }

        disposables += adviceSource.createAdvice(categoryId, text)
            .compose(RxUtils.singleSchedulers())
            .compose(loading)
            .subscribe({
                updateTimes(text)
                value?.showSentAdvice(it)
            }, {
                when {
                    // 403 shows forbidden, and 406 reuses the message shown by the local text
                    // filter; any other error goes to showError.
                    it is RetrofitException && it.statusCode == HttpURLConnection.HTTP_FORBIDDEN -> value?.showForbidden()
                    it is RetrofitException && it.statusCode == 406 -> value?.showInvalidAdvice()
                    else -> value?.showError(it)
                }
            })
    }
}

package app.account

/**
 * onEmojiPurchased gets a purchase token. onEmojiConsumed gets the emoji and token prefix.
 */
interface AccountView {
    fun showError(error: Throwable)
    fun showRatePrompt()
    fun showLoginRequired()
    fun showNotificationPrompt()
    fun showLoginPrompt()
    fun onPurchasesStarted()
    fun onAdsRemoved()
    fun onEmojiPurchased(purchaseToken: String)
    fun onEmojiConsumed(emoji: String, token: String)
    fun hideProgress()
    fun showAdsEnabled(adsEnabled: Boolean)
}

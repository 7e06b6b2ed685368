/*
 * Callbacks AccountPresenter uses to drive the account screen: prompts, ads, purchase results,
 * progress and the new-notification indicator.
 */
package app.account

interface AccountView {
    fun showError(error: Throwable)
    fun showUpdatePrompt()
    fun showLoginRequired()
    fun loadInterstitialAd()
    fun showTutorial()
    fun onPurchasesStarted()
    fun onAdsRemoved()
    fun onEmojiPurchased(purchaseToken: String)
    fun onEmojiConsumed(emoji: String, token: String)
    fun hideProgress()
    fun showNewNotifications(hasNew: Boolean)
}

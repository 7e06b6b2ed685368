/*
 * Callbacks the settings presenter drives. Each show and hide pair brackets one request, with
 * separate indicators for the whole screen, the chat type and the profile type.
 */
package config

import category.Category
import model.ChatType
import model.ProfileType
import model.UserConfig

interface ConfigView {
    fun showLoading()
    fun hideLoading()
    fun showError(throwable: Throwable)
    fun showConfig(categories: List<Category>, config: UserConfig)
    fun showChatTypeLoading()
    fun hideChatTypeLoading()
    fun showChatType(chatType: ChatType)
    fun showProfileTypeLoading()
    fun hideProfileTypeLoading()
    fun showProfileType(profileType: ProfileType)
    fun onLogoutSuccess()
    fun onAccountDeleted()
}

/*
 * The screen calls the avatar presenter drives: tabs, items, progress, error.
 */
package app.avatar

import model.AvatarTab

interface AvatarView {
    fun setupTabs(items: List<AvatarTab>)
    fun onItemsLoaded(items: List<AvatarTab>)
    fun showProgress()
    fun hideProgress()
    fun showError()
}

package com.landatro.ombroamigo

/**
 * Menus that the androidx screens name in camel case: a menu's file name (its resource name) may
 * hold only lower-case letters, digits and underscores.
 */
object ResMenus {
    val chatRequests = R.menu.chat_requests
    val testimonyRequests = R.menu.testimony_requests
}

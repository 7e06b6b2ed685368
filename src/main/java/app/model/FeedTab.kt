/*
 * The two tabs a feed screen can show: chats or the advice feed.
 */
package app.model

enum class FeedTab {
    CHAT, FEED
}

/*
 * Builds the chat screen's two RecyclerView adapters from adapter-delegate DSL blocks: the message
 * list, where each ChatItem subtype has its own view binding and delegate, and the GIF picker
 * grid. linked turns message text into clickable spans. Each span lets the caller's openLink
 * handle a URL first and otherwise starts an ACTION_VIEW intent. Selection, links, paging and GIF
 * taps come in as lambdas, so the adapters keep no state beyond the list set on them.
 */
package chat

import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.landatro.ombroamigo.R
import databinding.ItemChatDetailGifBinding
import databinding.ItemChatDetailHeaderBinding
import databinding.ItemChatDetailInviteBinding
import databinding.ItemChatDetailLoaderBinding
import databinding.ItemChatDetailMessageBinding
import model.GifData
import timber.log.Timber
import ui.ChatItem
import ui.Header
import ui.Invite
import ui.Loader
import ui.Message
import util.setVisible

private val LINK = Regex("[a-zA-Z][a-zA-Z0-9+.-]*://\\S+")

/**
 * The chat's rows: day headers, messages (with the answered message, GIFs and links), invites
 * and the loader shown while older messages load; reaching the first header asks for more.
 */
@Suppress("UNUSED_PARAMETER")
fun createMessageAdapter(
    isAdmin: Boolean,
    user: account.User,
    onSelected: (Message) -> Unit,
    openLink: (String) -> Boolean,
    onLoadMore: () -> Unit
) = ListDelegationAdapter<List<ChatItem>>(
    adapterDelegateViewBinding<Header, ChatItem, ItemChatDetailHeaderBinding>(
        { inflater, parent -> ItemChatDetailHeaderBinding.inflate(inflater, parent, false) }
    ) {
        // The view model puts Loader first while a page loads, so a header at position 0 means the
        // top of the loaded history is on screen and the next page is requested. The view model
        // ignores the call while a page is loading or none remain.
        bind {
            // The medium date format follows the device locale.
            binding.txtHeader.text = DateFormat.getMediumDateFormat(context).format(item.date)
            // Posted: the list cannot change while it binds.
            if (bindingAdapterPosition == 0) itemView.post { onLoadMore() }
        }
    },
    adapterDelegateViewBinding<Message, ChatItem, ItemChatDetailMessageBinding>(
        { inflater, parent -> ItemChatDetailMessageBinding.inflate(inflater, parent, false) }
    ) {
        // The ClickableSpans built by linked only react to taps with LinkMovementMethod set; it is
        // set once per view holder.
        binding.txtMessage.movementMethod = LinkMovementMethod.getInstance()
        // Set once when the holder is created, it reads item at click time, so it reports
        // whichever message is bound then.
        itemView.setOnClickListener { onSelected(item) }
        bind {
            val message = item
            (binding.bubble.layoutParams as FrameLayout.LayoutParams).gravity =
                if (message.isMine) Gravity.END else Gravity.START
            // Exposes isMine as the bubble's activated state.
            binding.bubble.isActivated = message.isMine
            val reply = message.reply
            binding.txtReply.setVisible(reply != null)
            if (reply != null) {
                // The reply line reads "<name>: <quoted text>"; "you" comes from a string resource
                // for the user's own messages.
                val name = if (reply.isFromCurrentUser) context.getString(R.string.reply_you) else user.name
                binding.txtReply.text = "$name: ${(reply.content as Message).text}"
            }
            // A GIF message shows only the image and other messages only the text; the text is
            // still set below while hidden.
            binding.imgGif.setVisible(message.gif != null)
            binding.txtMessage.setVisible(message.gif == null)
            message.gif?.let { Glide.with(binding.imgGif).load(it.url).into(binding.imgGif) }
            binding.txtMessage.text = linked(message.text, openLink)
            // While sending the label says so. A pending id that is no longer sending failed, and
            // tapping it resends it through onSelected; any other message shows its time.
            binding.txtDate.text = when {
                message.sending -> context.getString(R.string.sending)
                message.id.startsWith("pending:") -> context.getString(R.string.error_send_comment)
                else -> DateFormat.getTimeFormat(context).format(message.date)
            }
        }
    },
    adapterDelegateViewBinding<Invite, ChatItem, ItemChatDetailInviteBinding>(
        { inflater, parent -> ItemChatDetailInviteBinding.inflate(inflater, parent, false) }
    ) {
        bind {
            binding.txtInvite.text = item.text
        }
    },
    adapterDelegateViewBinding<Loader, ChatItem, ItemChatDetailLoaderBinding>(
        { inflater, parent -> ItemChatDetailLoaderBinding.inflate(inflater, parent, false) }
    ) {
    }
)

/** Links in text open through openLink, or in another app when openLink leaves them. */
private fun linked(text: String, openLink: (String) -> Boolean): CharSequence {
    // Collecting the matches first lets text without links come back as the plain String, with no
    // span work.
    val matches = LINK.findAll(text).toList()
    if (matches.isEmpty()) return text
    return SpannableString(text).apply {
        matches.forEach { match ->
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // openLink returns true when it handled the URL itself.
                    if (!openLink(match.value)) {
                        // Starting the intent can throw, for example when no app handles the URI;
                        // the exception is only logged.
                        try {
                            widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(match.value)))
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                }
            }, match.range.first, match.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}

/** The GIF/sticker picker's cells; a tap picks the GIF. */
fun createGifAdapter(onClick: (GifData) -> Unit) = ListDelegationAdapter<List<GifData>>(
    adapterDelegateViewBinding<GifData, GifData, ItemChatDetailGifBinding>(
        { inflater, parent -> ItemChatDetailGifBinding.inflate(inflater, parent, false) }
    ) {
        // The listener is set once per holder and reads the GIF bound at tap time.
        itemView.setOnClickListener { onClick(item) }
        bind {
            // The title serves as the image's accessibility text.
            binding.imgGif.contentDescription = item.title
            Glide.with(binding.imgGif).load(item.url).into(binding.imgGif)
        }
    }
)

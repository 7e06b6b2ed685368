/*
 * Builds a delegation adapter over ChatListItem rows, with one delegate for ChatHeaderUiModel and
 * one for ChatRequestUiModel, each with its own binding. Every tap is handed to one of the lambdas
 * passed in.
 */
package adapters

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.landatro.ombroamigo.feature.chat.list.model.ChatHeaderUiModel
import com.landatro.ombroamigo.feature.chat.list.model.ChatListItem
import com.landatro.ombroamigo.feature.chat.list.model.ChatRequestUiModel
import com.landatro.ombroamigo.feature.common.model.UserUiModel
import databinding.ItemChatRequestBinding
import databinding.ItemChatRequestHeaderBinding

/** The chat requests list: a header (with deny all) and one row a request. */
fun requestsAdapter(
    onHeaderClick: (ChatHeaderUiModel) -> Unit,
    onAccept: (ChatRequestUiModel) -> Unit,
    onDeny: (ChatRequestUiModel) -> Unit,
    onDenyAll: () -> Unit,
    onClickProfile: (UserUiModel) -> Unit,
) = ListDelegationAdapter<List<ChatListItem>>(
    adapterDelegateViewBinding<ChatHeaderUiModel, ChatListItem, ItemChatRequestHeaderBinding>(
        { inflater, parent -> ItemChatRequestHeaderBinding.inflate(inflater, parent, false) }
    ) {
        // Click listeners are set once, when the holder is made, and read item only when clicked,
        // so they act on whatever item was bound last.
        binding.root.setOnClickListener { onHeaderClick(item) }
        binding.btnDenyAll.setOnClickListener { onDenyAll() }
        // Only the title changes per bind.
        bind { binding.txtTitle.text = item.title() }
    },
    adapterDelegateViewBinding<ChatRequestUiModel, ChatListItem, ItemChatRequestBinding>(
        { inflater, parent -> ItemChatRequestBinding.inflate(inflater, parent, false) }
    ) {
        // Only a tap on the name opens the profile, not a tap elsewhere on the row.
        binding.txtName.setOnClickListener { onClickProfile(item.user) }
        binding.btnAccept.setOnClickListener { onAccept(item) }
        binding.btnDeny.setOnClickListener { onDeny(item) }
        bind {
            binding.txtName.text = item.user.name
            // A null message shows as empty text.
            binding.txtMessage.text = item.message.orEmpty()
        }
    },
)

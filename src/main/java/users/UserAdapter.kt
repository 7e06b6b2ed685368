/*
 * Builds the block-user list adapter from three delegates, one per row type: a user row that shows
 * name and avatar and reports taps, a loading row with no behaviour, and a retry row that reports
 * taps. The loading and retry delegates match by identity with the LoadingItem and RetryItem
 * instances.
 */
package users

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.landatro.ombroamigo.util.DrawableResolver
import databinding.ItemBlockUserBinding
import databinding.ItemBlockUserLoadingBinding
import databinding.ItemBlockUserRetryBinding
import items.ListItem
import items.LoadingItem
import items.RetryItem
import items.UserItem

/** Rows of the user picker: users, the loading row and the retry row. */
fun createUserAdapter(onClick: (UserItem) -> Unit, onRetry: () -> Unit): ListDelegationAdapter<List<ListItem>> =
    ListDelegationAdapter(
        adapterDelegateViewBinding<UserItem, ListItem, ItemBlockUserBinding>(
            { inflater, parent -> ItemBlockUserBinding.inflate(inflater, parent, false) }
        ) {
            // Set once when the row is created; item is read at tap time, so the tap reports
            // whatever user the row shows after rebinding.
            binding.root.setOnClickListener { onClick(item) }
            bind {
                val user = item.user().model()
                binding.txtUserName.text = user.name
                binding.imgAvatar.setImageResource(DrawableResolver.getAvatarResId(context, user.sex, user.type))
            }
        },
        adapterDelegateViewBinding<LoadingItem, ListItem, ItemBlockUserLoadingBinding>(
            { inflater, parent -> ItemBlockUserLoadingBinding.inflate(inflater, parent, false) },
            on = { item, _, _ -> item === LoadingItem }
        ) {},
        adapterDelegateViewBinding<RetryItem, ListItem, ItemBlockUserRetryBinding>(
            { inflater, parent -> ItemBlockUserRetryBinding.inflate(inflater, parent, false) },
            on = { item, _, _ -> item === RetryItem }
        ) {
            binding.root.setOnClickListener { onRetry() }
        }
    )

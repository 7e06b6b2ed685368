package ui

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.DateFormatter
import databinding.ItemNotificationBinding
import databinding.ItemNotificationLoaderBinding
import model.NotificationItem
import model.NotificationLoader
import model.NotificationUiModel
import util.ContextUtils

/** The newer notification list: one row a notification (bold until read), and the loader row. */
fun notificationAdapter(onOpen: (NotificationUiModel) -> Unit, onLoadMore: () -> Unit) =
    ListDelegationAdapter<List<NotificationItem>>(
        adapterDelegateViewBinding<NotificationUiModel, NotificationItem, ItemNotificationBinding>(
            { inflater, parent -> ItemNotificationBinding.inflate(inflater, parent, false) }
        ) {
            binding.root.setOnClickListener { onOpen(item) }
            bind {
                binding.txtDescription.text = ContextUtils.getFormattedStringByName(
                    context, "notification_${item.type.value}_desc", item.userName
                ) ?: context.getString(R.string.notification_default_title)
                binding.txtDescription.setTypeface(null,
                    if (item.read) android.graphics.Typeface.NORMAL else android.graphics.Typeface.BOLD)
                binding.txtDate.text = DateFormatter.formatRelative(item.date)
            }
        },
        adapterDelegateViewBinding<NotificationLoader, NotificationItem, ItemNotificationLoaderBinding>(
            { inflater, parent -> ItemNotificationLoaderBinding.inflate(inflater, parent, false) }
        ) {
            bind { onLoadMore() }
        },
    )

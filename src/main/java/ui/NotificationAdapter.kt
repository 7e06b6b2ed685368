package ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.DateFormatter
import databinding.ItemNotificationBinding
import databinding.ItemNotificationLoaderBinding
import model.NotificationItem
import model.NotificationLoader
import model.NotificationUiModel
import util.ContextUtils

/**
 * The newer notification list over the screen's own list (given by setItems). It has no items
 * property: the screen calls setItems(items) inside apply, where such a property would stand for
 * its items instead of the screen's.
 */
class NotificationAdapter(vararg delegates: AdapterDelegate<List<NotificationItem>>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val manager = AdapterDelegatesManager(*delegates)
    private var list: List<NotificationItem> = emptyList()

    fun setItems(items: List<NotificationItem>) {
        list = items
    }

    fun item(position: Int) = list[position]

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int) = manager.getItemViewType(list, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = manager.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        manager.onBindViewHolder(list, position, holder)
}

/** The newer notification list: one row a notification (bold until read), and the loader row. */
fun notificationAdapter(onOpen: (NotificationUiModel) -> Unit, onLoadMore: () -> Unit) =
    NotificationAdapter(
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
            // Posted: the next page may come back at once, and the list is not changed while it lays out.
            bind { binding.root.post { onLoadMore() } }
        },
    )

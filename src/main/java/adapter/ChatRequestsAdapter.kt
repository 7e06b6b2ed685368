/*
 * Shows a mixed list where each element is either a ChatRequest or a Chat, in one shared row
 * layout, and reports taps to the Listener. Binding picks the branch by the item's runtime type,
 * and an item of any other type leaves the row as it was last bound.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemChatRequestBinding
import model.Chat
import model.ChatRequest

/**
 * The older chat requests list over a shared list of chats and requests: a chat row opens the
 * chat, a request row has accept and deny.
 */
class ChatRequestsAdapter(
    private val items: List<Any>,
    private val listener: Listener
) : RecyclerView.Adapter<ChatRequestsAdapter.Holder>() {

    interface Listener {
        fun onChatClick(chat: Chat)
        fun onAcceptClick(request: ChatRequest)
        fun onDenyClick(request: ChatRequest)
    }

    class Holder(val binding: ItemChatRequestBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemChatRequestBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * Holders are recycled between chats and requests, so each branch sets both buttons'
     * visibility and the root click listener on every bind. A request row clears the root listener
     * so that a row last used for a chat does not still open it.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val binding = holder.binding
        when (val item = items[position]) {
            is ChatRequest -> {
                binding.txtName.text = item.user.name
                // A request with a null message shows empty text.
                binding.txtMessage.text = item.message.orEmpty()
                binding.btnAccept.visibility = android.view.View.VISIBLE
                binding.btnDeny.visibility = android.view.View.VISIBLE
                binding.btnAccept.setOnClickListener { listener.onAcceptClick(item) }
                binding.btnDeny.setOnClickListener { listener.onDenyClick(item) }
                binding.root.setOnClickListener(null)
            }
            is Chat -> {
                binding.txtName.text = item.user.name
                binding.txtMessage.text = ""
                binding.btnAccept.visibility = android.view.View.GONE
                binding.btnDeny.visibility = android.view.View.GONE
                binding.root.setOnClickListener { listener.onChatClick(item) }
            }
        }
    }
}

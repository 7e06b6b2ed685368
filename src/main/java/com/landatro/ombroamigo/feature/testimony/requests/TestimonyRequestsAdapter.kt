/*
 * Binds a fixed list of testimony requests into chat request row layouts, showing the writer's
 * name and the text. A tap hands that row's item to the accept or deny callback.
 */
package com.landatro.ombroamigo.feature.testimony.requests

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemChatRequestBinding

/** The testimony requests over the screen's list: writer, text, accept and deny. */
class TestimonyRequestsAdapter(
    private val items: List<TestimonyUiModel>,
    private val onAccept: (TestimonyUiModel) -> Unit,
    private val onDeny: (TestimonyUiModel) -> Unit
) : RecyclerView.Adapter<TestimonyRequestsAdapter.Holder>() {

    class Holder(val binding: ItemChatRequestBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemChatRequestBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.txtName.text = item.userName
        holder.binding.txtMessage.text = item.text
        // The listeners capture this row's item, so a recycled holder gets its buttons bound to
        // the new item on each bind.
        holder.binding.btnAccept.setOnClickListener { onAccept(item) }
        holder.binding.btnDeny.setOnClickListener { onDeny(item) }
    }
}

/*
 * Renders Advice items in a RecyclerView as one delegate of an AbstractDelegate-based adapter.
 * isForViewType claims Advice items, createViewHolder inflates the detail advice layout, and
 * binding fills avatar, name, message and a relative date. Each holder subscribes to the
 * listener's refreshTicks to redraw the date, and that subscription is disposed on rebind and on
 * recycling.
 */
package app.advice.comment

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailSection.AdviceDetailListener
import com.landatro.ombroamigo.util.DateFormatter
import com.landatro.ombroamigo.util.DrawableResolver
import com.landatro.ombroamigo.widget.SafeLinkMovement
import app.base.delegate.AbstractDelegate
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.item_delegate_detail_advice.view.*
import app.model.Advice
import app.ui.inflate

class AdviceDelegate(private val listener: AdviceDetailListener) : AbstractDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = createAdviceViewHolder(parent)

    /**
     * The casts rely on isForViewType having matched this item as an Advice, and payloads are
     * passed on but bindAdvice does not use them.
     */
    override fun bindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindAdvice(item as Advice, viewHolder as AdviceViewHolder, payloads)
    }

    protected fun createAdviceViewHolder(parent: ViewGroup) = AdviceViewHolder(parent)

    override fun isForViewType(item: Any, items: List<Any>, position: Int) = item is Advice

    protected fun bindAdvice(item: Advice, viewHolder: AdviceViewHolder, payloads: List<Any>) {
        viewHolder.bind(item)
    }

    /**
     * Stops the date refresh for holders leaving the screen so ticks do not update a recycled
     * view.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? AdviceDelegate.AdviceViewHolder)?.subscription?.dispose()
    }

    inner class AdviceViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_detail_advice)) {
        var subscription: Disposable? = null

        fun bind(advice: Advice) = with(itemView) {
            Glide.with(context).load(DrawableResolver.getAvatarResId(context, advice.user.sex, advice.user.type)).into(imgAvatar)
            txtUserName.text = context.getString(R.string.placeholder_username, advice.user.name)
            txtMessage.run {
                text = advice.message
                movementMethod = SafeLinkMovement()
            }
            bindDate(advice)

            // A reused holder may still hold the previous advice's subscription, and disposing it
            // first keeps only one tick stream per holder.
            subscription?.dispose()
            subscription = listener
                    .refreshTicks()
                    .subscribe { bindDate(advice) }

            setOnClickListener { listener.onAdviceClicked() }
        }

        private fun bindDate(advice: Advice) {
            itemView.txtDate.text = DateFormatter.formatRelative(advice.created)
        }

    }

}

package util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.util.TypedValue
import android.widget.FrameLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.repository.BaseData
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.landatro.ombroamigo.R

/** The IronSource banner of a screen, put in its container and loaded. */
object BannerAds {
    fun load(activity: Activity, container: FrameLayout, placement: String): IronSourceBannerLayout {
        val banner = IronSource.createBanner(activity, ISBannerSize.BANNER)
        container.removeAllViews()
        container.addView(banner)
        IronSource.loadBanner(banner, placement)
        return banner
    }
}

object IntentHelper {
    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }

    /** A mail to the support team, through the user's mail app. */
    fun contactUs(context: Context) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null))
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_mail)))
    }
}

object ShareLinks {
    /** The public page of an advice. */
    fun adviceLink(id: String) = BaseData.basePublicUrl.trimEnd('/') + "/advice/" + id
}

object StickerUrls {
    /** An animated sticker of a sticker set, by set name and sticker id. */
    fun animated(name: String, id: String) = BaseData.basePublicUrl.trimEnd('/') + "/stickers/$name/$id.json"
}

/** Swiping a row to the right, when swipeEnabled allows it, asks to reply to it; the row springs back. */
class SwipeToReplyCallback(
    context: Context,
    private val swipeEnabled: (Int) -> Boolean,
    private val onSwipe: (Int) -> Unit
) : ItemTouchHelper.Callback() {
    private val limit = context.resources.displayMetrics.density * 72
    private var swiped = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(0, if (swipeEnabled(viewHolder.bindingAdapterPosition)) ItemTouchHelper.RIGHT else 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
        // The row never leaves the list: the reply is asked for when the finger lets go.
        if (swiped) {
            swiped = false
            pending?.let(onSwipe)
            pending = null
            return 0
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

    private var pending: Int? = null

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val x = dX.coerceAtMost(limit)
        if (isCurrentlyActive && x >= limit) {
            swiped = true
            pending = viewHolder.bindingAdapterPosition
        }
        super.onChildDraw(c, recyclerView, viewHolder, x, dY, actionState, isCurrentlyActive)
    }
}

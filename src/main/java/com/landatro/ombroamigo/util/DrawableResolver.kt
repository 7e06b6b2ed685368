/*
 * Maps avatar choices to drawable resource ids and prefixes image paths with
 * BaseData.basePublicUrl.
 */
package com.landatro.ombroamigo.util

import android.content.Context
import com.landatro.ombroamigo.R
import app.repository.BaseData

object DrawableResolver {

    fun getAvatarResId(context: Context, sex: String, number: Int): Int {
        if (number == -5) return R.drawable.admin
        // Numbers outside 1..15 fall back to 1, so number 20 looks up sex + "1"; -5 was handled
        // above.
        val number2 = (if (number in 1..15) number else 1)
        return context.resources.getIdentifier(sex + number2, "drawable", context.packageName)
    }

    fun buildImageUrl(path: String) = BaseData.basePublicUrl + "" + path

}

package com.landatro.ombroamigo.feature.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.NetworkException
import java.io.IOException

/** A list's error in place of the list: no connection, or another error; the screen makes a tap retry. */
class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        isClickable = true
    }

    fun setError(error: Throwable) {
        val network = error is IOException || error is NetworkException || error.cause is IOException
        setText(if (network) R.string.errorViewConnection else R.string.errorViewMessage)
    }
}

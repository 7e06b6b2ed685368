package com.landatro.ombroamigo.feature.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.landatro.ombroamigo.R
import java.io.IOException

/** Tells what went wrong in place of a list that could not load. */
class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
    }

    fun setError(error: Throwable) {
        setText(if (error is IOException) R.string.no_connection_error_view else R.string.error)
    }
}

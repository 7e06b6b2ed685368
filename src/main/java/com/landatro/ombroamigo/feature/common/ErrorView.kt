package com.landatro.ombroamigo.feature.common

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.NetworkException
import java.io.IOException

/** Tells why something could not be loaded: no connection, or another error. */
class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    fun setError(error: Throwable) {
        setText(if (error is IOException || error is NetworkException) R.string.error_no_connection else R.string.error)
    }
}

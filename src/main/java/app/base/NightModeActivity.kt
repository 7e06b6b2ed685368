/*
 * Activity base class that keeps a night-mode choice in the default shared preferences and applies
 * it to the AppCompat delegate in onCreate. setNightMode saves the new mode and recreates the
 * activity, and the stored value is applied again in that next onCreate. The class also caches
 * findViewById results by id.
 */
package app.base

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.view.View
import java.util.HashMap

open class NightModeActivity : AppCompatActivity() {
    private lateinit var mPrefs: SharedPreferences
    /**
     * -1 means nothing has been loaded yet; when the key is absent, getInt also yields -1, and
     * that value is passed unchanged to setLocalNightMode.
     */
    private var nightModeState = -1
    private val nightModeKey = "nightModeState"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        if (nightModeState == -1) {
            nightModeState = mPrefs.getInt(nightModeKey, -1)
        }
        delegate.setLocalNightMode(nightModeState)
    }

    private fun saveNightMode(mode: Int) {
        nightModeState = mode
        mPrefs.edit().putInt(nightModeKey, nightModeState).apply()
    }

    fun isNightMode(): Boolean {
        return nightModeState == AppCompatDelegate.MODE_NIGHT_YES
    }

    fun setNightMode(nightModeState: Boolean) {
        // Returns early when the state already matches, which avoids a needless recreate. Any
        // stored value other than MODE_NIGHT_YES counts as not night.
        if (isNightMode() == nightModeState) {
            return
        }
        saveNightMode(if (nightModeState) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
        recreate()
    }

    private var viewCache: HashMap<Int, View?>? = null

    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var cachedView = viewCache?.get(id)
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache?.put(id, cachedView)
        }
        return cachedView
    }
}

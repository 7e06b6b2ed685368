package theme

import androidx.appcompat.app.AppCompatDelegate
import com.landatro.ombroamigo.R

/**
 * The app themes; one with a premiumFeature (the premium benefit that includes it) needs premium.
 */
enum class ThemeOption(val label: Int, val nightMode: Int, val premiumFeature: String?) {
    SYSTEM(R.string.theme_system, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, null),
    LIGHT(R.string.theme_light, AppCompatDelegate.MODE_NIGHT_NO, null),
    DARK(R.string.theme_dark, AppCompatDelegate.MODE_NIGHT_YES, null),
    NIGHT_SKY(R.string.theme_night_sky, AppCompatDelegate.MODE_NIGHT_YES, "themes"),
    DAYLIGHT(R.string.theme_daylight, AppCompatDelegate.MODE_NIGHT_NO, "themes")
}

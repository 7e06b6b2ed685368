package com.landatro.ombroamigo.feature.config

import android.app.Activity
import androidx.appcompat.app.AppCompatDelegate
import theme.ThemeOption

private const val THEME_KEY = "app_theme"

/** The theme chosen in the settings (SYSTEM until one is chosen). */
fun Activity.appliedTheme(): ThemeOption {
    val name = getSharedPreferences(packageName + "_preferences", 0).getString(THEME_KEY, null)
    return ThemeOption.values().firstOrNull { it.name == name } ?: ThemeOption.SYSTEM
}

/** Keeps the theme and applies its night mode to the app's screens. */
fun Activity.setAppTheme(theme: ThemeOption) {
    getSharedPreferences(packageName + "_preferences", 0).edit().putString(THEME_KEY, theme.name).apply()
    AppCompatDelegate.setDefaultNightMode(theme.nightMode)
}

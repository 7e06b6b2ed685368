/*
 * Checks lower-cased text against a list of regular expressions and returns false as soon as any
 * pattern matches.
 */
package com.landatro.ombroamigo.util

import java.util.regex.Pattern

object TextFilter {

    private fun getBlockedPatterns(): List<String> {
        return listOf()
    }

    fun isClean(text: String): Boolean {
        val text = text.toLowerCase()
        // Blank text and an empty pattern list both count as clean before any regex is compiled.
        if (text.trim().isEmpty()) {
            return true
        }
        val patterns = getBlockedPatterns()
        if (patterns.isEmpty()) {
            return true
        }

        patterns.forEach { pattern ->
            val pattern: Pattern = Pattern.compile(pattern, 0)
            val matcher = pattern.matcher(text)
            if (matcher.find()) {
                return false
            }
        }
        return true
    }

}

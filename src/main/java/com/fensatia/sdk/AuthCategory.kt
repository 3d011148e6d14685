/*
 * Maps a lowercase category string to its enum constant.
 */
package com.fensatia.sdk

import kotlin.jvm.JvmStatic

enum class AuthCategory(private val value: String) {
    STANDARD("standard"),
    DEFERRABLE("deferrable");

    companion object {
        @JvmStatic
        fun fromString(s: String? = STANDARD.value): AuthCategory {
            // Null or unmatched strings, such as "Standard", fall back to STANDARD.
            return values().firstOrNull { s == it.value } ?: STANDARD
        }
    }
}

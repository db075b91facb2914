/*
 * Defines navigation menu entries by title, icon and tag; values() builds a new two-entry array,
 * home then settings, on every call.
 */
package com.callanix.optimizer.model

import com.callanix.optimizer.R

class NavigationMenuItem(
    val titleResId: Int,
    val imageResId: Int,
    val tag: String
) {
    companion object {
        fun values() = arrayOf(
            NavigationMenuItem(R.string.app_name, R.drawable.ic_home, "home"),
            NavigationMenuItem(R.string.settings, R.drawable.ic_settings, "settings")
        )
    }
}

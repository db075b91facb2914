/*
 * Describes one cleanable entry: its file paths, total size, optional app info, icon resource and
 * selection state, ordered by file size.
 */
package com.callanix.optimizer.model

import android.content.pm.ApplicationInfo

class ChildItem(
    val name: String,
    val filePaths: ArrayList<String>,
    var fileSize: Long,
    val applicationInfo: ApplicationInfo?,
    val drawableResId: Int,
    var state: Int
) : Comparable<ChildItem> {

    override fun compareTo(other: ChildItem): Int {
        return if (this.fileSize < other.fileSize) -1 else if (this.fileSize == other.fileSize) 0 else 1
    }

}

/*
 * Holds scan result groups and their total size, starting empty at zero.
 */
package com.callanix.optimizer.model

class SearchResult() {
    var totalSize: Long = 0
    var groupItems = ArrayList<GroupItem>()
}

/*
 * Names a group of child entries with a size; state defaults to LOADED.
 */
package com.callanix.optimizer.model

class GroupItem(
    var name: String,
    var fileSize: Long,
    var childItemList: ArrayList<ChildItem>,
    var state: Int = LOADED,
)

/*
 * Shared state codes; SELECTED and LOADED both equal 1, so the value alone can't tell them apart.
 */
package com.callanix.optimizer.model

const val LOADING = 0
const val LOADED = 1
const val ERROR = 2
const val LOADED_ALL = 3
const val SELECTED = 1
const val NOT_SELECTED = 2
const val SELECTED_NOT_ALL = 3

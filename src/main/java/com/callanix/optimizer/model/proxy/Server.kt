/*
 * Describes one proxy server; isSelected is the only mutable field.
 */
package com.callanix.optimizer.model.proxy

data class Server(
    val country: String,
    val locale: String,
    val city: String,
    val id: Int,
    val latency: Int,
    var isSelected: Boolean
)

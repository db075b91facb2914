/*
 * Carries the proxy address, port, credentials and id returned by the service.
 */
package com.callanix.optimizer.model.proxy

data class ProxyConfig(
    val address: String,
    val port: Int,
    val username: String,
    val password: String,
    val id: String
)

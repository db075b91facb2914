/*
 * Integer status codes, NOT_INIT at -1 through SUCCESS at 6, kept as plain constants rather than
 * an enum.
 */
package com.callanix.optimizer.model.proxy

class ProxyStatus {
    companion object {
        const val NOT_INIT = -1
        const val LOADING = 0
        const val ERROR_NO_INTERNET = 1
        const val ERROR_OTHER = 2
        const val LOADED = 3
        const val TIME_OVER = 4
        const val SERVICE_LAUNCHED = 5
        const val SUCCESS = 6
    }
}

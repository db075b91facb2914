/*
 * Declares a contract for persistent app state: user id and premium flag, the chosen proxy, server
 * and country, timestamps of the last clean, RAM, battery and cooling runs plus install time,
 * counters, a rate flag and a set of trusted app strings. It also declares checks that report
 * whether each action is due.
 */
package com.callanix.optimizer.repository

import com.callanix.optimizer.model.proxy.Country
import com.callanix.optimizer.model.proxy.Server

interface KeyStorage {
    var userId: String
    var isPremium: Boolean
    var proxyId: String
    var server: Server?
    var country: Country?
    var timeLastClean: Long
    var timeLastRamClean: Long
    var timeLastBatteryExtend: Long
    var timeLastCooling: Long
    var timeInstall: Long
    var countFinish: Int
    var countSeconds: Int
    var isNeedShowRate: Boolean
    var trustedApps: HashSet<String>

    fun isNeedScanRam(): Boolean
    fun isNeedClean(): Boolean
    fun isNeedBatteryExtend(): Boolean
    /**
     * Overload that takes a measured temperature, next to the no-argument form below.
     */
    fun isNeedCool(temperature: Float): Boolean
    fun isNeedCool(): Boolean

    /**
     * String key names, one per stored property, kept as compile-time constants so every user of
     * this interface shares the same names.
     */
    companion object {
        const val KEY_USER_ID = "user_id"
        const val KEY_PREMIUM = "premium"
        const val KEY_PROXY_ID = "proxy_id"
        const val KEY_SERVER = "server"
        const val KEY_COUNTRY = "country"
        const val KEY_TIME_LAST_CLEAN = "time_last_clean"
        const val KEY_TIME_LAST_RAM_CLEAN = "time_last_ram_clean"
        const val KEY_TIME_LAST_BATTERY_EXTEND = "time_last_battery_extend"
        const val KEY_TIME_LAST_COOLING = "time_last_cooling"
        const val KEY_TIME_INSTALL = "time_install"
        const val KEY_FINISH = "count_finish"
        const val KEY_COUNT_SECONDS = "count_seconds"
        const val KEY_RATE = "rate"
        const val KEY_TRUSTED_APPS = "trusted_apps"
    }

}

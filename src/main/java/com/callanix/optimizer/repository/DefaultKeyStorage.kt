package com.callanix.optimizer.repository

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.orhanobut.hawk.Hawk
import com.callanix.optimizer.model.proxy.Country
import com.callanix.optimizer.model.proxy.Server

/**
 * isPremium, server and country are stored through Hawk, which needs Hawk.init first, and the rest
 * go to the default SharedPreferences.
 */
class DefaultKeyStorage(private val context: Context) : KeyStorage {

    val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override var userId: String
        get() {
            // getString returns null only for a null default, so !! cannot throw with this
            // non-null default.
            return sp.getString("user_id", "")!!
        }
        set(userId) {
            // apply writes to disk asynchronously, but later reads in this process see the new
            // value at once.
            sp.edit().putString("user_id", userId).apply()
        }

    override var isPremium: Boolean
        get() {
            return Hawk.get("premium", false)
        }
        set(premium) {
            Hawk.put("premium", premium)
        }

    override var countFinish: Int
        get() {
            return sp.getInt("count_finish", 0)
        }
        set(countFinish) {
            sp.edit().putInt("count_finish", countFinish).apply()
        }

    override var isNeedShowRate: Boolean
        get() {
            return sp.getBoolean("rate", true)
        }
        set(needRate) {
            sp.edit().putBoolean("rate", needRate).apply()
        }

    override var timeInstall: Long
        get() {
            return sp.getLong("time_install", 0)
        }
        set(time) {
            sp.edit().putLong("time_install", time).apply()
        }

    override var timeLastClean: Long
        get() {
            return sp.getLong("time_last_clean", 0)
        }
        set(time) {
            sp.edit().putLong("time_last_clean", time).apply()
        }

    override var timeLastRamClean: Long
        get() {
            return sp.getLong("time_last_ram_clean", 0)
        }
        set(time) {
            sp.edit().putLong("time_last_ram_clean", time).apply()
        }

    override var timeLastBatteryExtend: Long
        get() {
            return sp.getLong("time_last_battery_extend", 0)
        }
        set(time) {
            sp.edit().putLong("time_last_battery_extend", time).apply()
        }

    // 7200000 ms = 2 hours
    override fun isNeedBatteryExtend(): Boolean {
        // Because of abs, a clock set backwards also counts as elapsed time, and with the default
        // 0 this is true until the first save.
        return Math.abs(System.currentTimeMillis() - timeLastBatteryExtend) > 7200000L
    }

    override fun isNeedScanRam(): Boolean {
        return Math.abs(System.currentTimeMillis() - timeLastRamClean) > 7200000L
    }

    override fun isNeedClean(): Boolean {
        return Math.abs(System.currentTimeMillis() - timeLastClean) > 7200000L
    }

    override fun isNeedCool(): Boolean {
        return Math.abs(System.currentTimeMillis() - timeLastCooling) > 7200000L
    }

    override var timeLastCooling: Long
        get() {
            return sp.getLong("time_last_cooling", 0)
        }
        set(time) {
            sp.edit().putLong("time_last_cooling", time).apply()
        }

    override var trustedApps: HashSet<String>
        get() {
            // Edits to the returned set in place are not reliably persisted, so assign a new set
            // through the setter instead.
            return sp.getStringSet("trusted_apps", HashSet())!! as HashSet<String>
        }
        set(trustedApps) {
            sp.edit().putStringSet("trusted_apps", trustedApps).apply()
        }

    override var proxyId: String
        get() {
            return sp.getString("proxy_id", "")!!
        }
        set(id) {
            sp.edit().putString("proxy_id", id).apply()
        }

    override var server: Server?
        get() {
            return Hawk.get("server", null)
        }
        set(server) {
            Hawk.put("server", server)
        }

    override var country: Country?
        get() {
            return Hawk.get("country", null)
        }
        set(country) {
            Hawk.put("country", country)
        }

    override var countSeconds: Int
        get() {
            // The default is 3600 when nothing has been saved.
            return sp.getInt("count_seconds", 3600)
        }
        set(countSeconds) {
            sp.edit().putInt("count_seconds", countSeconds).apply()
        }


    override fun isNeedCool(temperature: Float): Boolean {
        // The threshold is strictly above 40, so exactly 40 is not treated as needing cooling.
        if (temperature > 40) {
            return true
        } else return false
    }
}

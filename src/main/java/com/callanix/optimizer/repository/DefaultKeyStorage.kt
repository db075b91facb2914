/*
 * Persists app settings and timestamps for KeyStorage, reading and writing storage on each
 * property access with no in-memory copy of its own. Primitive values go to the default
 * SharedPreferences, while isPremium, server and country go through Hawk, which can store objects.
 * The isNeed methods compare the current time with a stored timestamp, so a task counts as due
 * once its timestamp is older than the threshold or was never written.
 */
package com.callanix.optimizer.repository

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.orhanobut.hawk.Hawk
import com.callanix.optimizer.model.proxy.Country
import com.callanix.optimizer.model.proxy.Server

class DefaultKeyStorage(private val context: Context) : KeyStorage {

    val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override var userId: String
        get() {
            // Falls back to an empty string when nothing is stored.
            return sp.getString(KeyStorage.KEY_USER_ID, "")!!
        }
        set(userId) {
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so a read right after sees the new value.
            sp.edit().putString(KeyStorage.KEY_USER_ID, userId).apply()
        }

    override var isPremium: Boolean
        get() {
            return Hawk.get(KeyStorage.KEY_PREMIUM, false)
        }
        set(premium) {
            Hawk.put(KeyStorage.KEY_PREMIUM, premium)
        }

    override var countFinish: Int
        get() {
            return sp.getInt(KeyStorage.KEY_FINISH, 0)
        }
        set(countFinish) {
            sp.edit().putInt(KeyStorage.KEY_FINISH, countFinish).apply()
        }

    override var isNeedShowRate: Boolean
        get() {
            // Defaults to true until false is written.
            return sp.getBoolean(KeyStorage.KEY_RATE, true)
        }
        set(needRate) {
            sp.edit().putBoolean(KeyStorage.KEY_RATE, needRate).apply()
        }

    override var timeInstall: Long
        get() {
            // Unset timestamps read as 0, which makes the matching isNeed check due right away.
            return sp.getLong(KeyStorage.KEY_TIME_INSTALL, 0)
        }
        set(time) {
            sp.edit().putLong(KeyStorage.KEY_TIME_INSTALL, time).apply()
        }

    override var timeLastClean: Long
        get() {
            return sp.getLong(KeyStorage.KEY_TIME_LAST_CLEAN, 0)
        }
        set(time) {
            sp.edit().putLong(KeyStorage.KEY_TIME_LAST_CLEAN, time).apply()
        }

    override var timeLastRamClean: Long
        get() {
            return sp.getLong(KeyStorage.KEY_TIME_LAST_RAM_CLEAN, 0)
        }
        set(time) {
            sp.edit().putLong(KeyStorage.KEY_TIME_LAST_RAM_CLEAN, time).apply()
        }

    override var timeLastBatteryExtend: Long
        get() {
            return sp.getLong(KeyStorage.KEY_TIME_LAST_BATTERY_EXTEND, 0)
        }
        set(time) {
            sp.edit().putLong(KeyStorage.KEY_TIME_LAST_BATTERY_EXTEND, time).apply()
        }

    // 7200000 ms = 2 hours
    override fun isNeedBatteryExtend(): Boolean {
        // Math.abs also counts a stored time in the future as elapsed: with a stored time 3 hours
        // ahead of now the check returns true.
        return Math.abs(System.currentTimeMillis() - timeLastBatteryExtend) > 7200000L
    }

    override fun isNeedScanRam(): Boolean {
        return Math.abs(System.currentTimeMillis() - timeLastRamClean) > 7200000L
    }

    override fun isNeedClean(): Boolean {
        return Math.abs(System.currentTimeMillis() - timeLastClean) > 7200000L
    }

    override fun isNeedCool(): Boolean {
        // Same test on timeLastCooling, declared below; this overload is time-based, while the
        // Float overload tests temperature.
        return Math.abs(System.currentTimeMillis() - timeLastCooling) > 7200000L
    }

    override var timeLastCooling: Long
        get() {
            return sp.getLong(KeyStorage.KEY_TIME_LAST_COOLING, 0)
        }
        set(time) {
            sp.edit().putLong(KeyStorage.KEY_TIME_LAST_COOLING, time).apply()
        }

    override var trustedApps: HashSet<String>
        get() {
            // Returns an empty HashSet when the key is absent.
            return sp.getStringSet(KeyStorage.KEY_TRUSTED_APPS, HashSet())!! as HashSet<String>
        }
        set(trustedApps) {
            sp.edit().putStringSet(KeyStorage.KEY_TRUSTED_APPS, trustedApps).apply()
        }

    override var proxyId: String
        get() {
            return sp.getString(KeyStorage.KEY_PROXY_ID, "")!!
        }
        set(id) {
            sp.edit().putString(KeyStorage.KEY_PROXY_ID, id).apply()
        }

    override var server: Server?
        get() {
            // Yields null when no server is saved; DefaultProxyRepository sets it to null on
            // start.
            return Hawk.get(KeyStorage.KEY_SERVER, null)
        }
        set(server) {
            Hawk.put(KeyStorage.KEY_SERVER, server)
        }

    override var country: Country?
        get() {
            return Hawk.get(KeyStorage.KEY_COUNTRY, null)
        }
        set(country) {
            Hawk.put(KeyStorage.KEY_COUNTRY, country)
        }

    override var countSeconds: Int
        get() {
            // Defaults to 3600 when never set.
            return sp.getInt(KeyStorage.KEY_COUNT_SECONDS, 3600)
        }
        set(countSeconds) {
            sp.edit().putInt(KeyStorage.KEY_COUNT_SECONDS, countSeconds).apply()
        }


    override fun isNeedCool(temperature: Float): Boolean {
        // Strictly greater: 40.0 returns false and 40.5 returns true.
        if (temperature > 40) {
            return true
        } else return false
    }
}

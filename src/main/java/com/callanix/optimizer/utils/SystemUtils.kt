package com.callanix.optimizer.utils

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import androidx.core.content.ContextCompat
import java.io.File
import java.io.IOException

object SystemUtils {

    /**
     * True only when every one of the permissions is granted.
     */
    fun hasPermission(context: Context, vararg permissions: String): Boolean =
        permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * True when the user allowed this app usage access in the system settings.
     */
    fun isStatAccessPermissionSet(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        } else {
            @Suppress("DEPRECATION")
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        }
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * Temperature in °C of the first thermal zone with a readable positive value. Zones report
     * millidegrees on most devices, whole degrees on a few.
     *
     * @throws IOException when no zone can be read
     */
    fun getCpuThermal(): Float {
        val zones = File("/sys/class/thermal").listFiles { file -> file.name.startsWith("thermal_zone") }
            ?.sortedBy { it.name.removePrefix("thermal_zone").toIntOrNull() ?: Int.MAX_VALUE }
            .orEmpty()
        for (zone in zones) {
            val value = try {
                File(zone, "temp").readText().trim().toFloat()
            } catch (e: Exception) {
                continue
            }
            if (value > 0) return if (value >= 1000) value / 1000 else value
        }
        throw IOException("No readable thermal zone")
    }
}

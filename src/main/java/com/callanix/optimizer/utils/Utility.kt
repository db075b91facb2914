package com.callanix.optimizer.utils

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.callanix.optimizer.service.SocksVpnService
import com.callanix.optimizer.utils.proxy.Profile

object Utility {

    /**
     * The drawable resource of that name, null when the app has none.
     */
    @JvmStatic
    fun getDrawable(context: Context, name: String): Drawable? {
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) null else ContextCompat.getDrawable(context, id)
    }

    /**
     * Starts the VPN service for the profile; the service reads the profile back from the
     * "profile" preferences by the name passed as extra KEY_PROFILE_NAME.
     */
    fun startVpn(context: Context, profile: Profile) {
        val intent = Intent(context, SocksVpnService::class.java)
            .putExtra(SocksVpnService.KEY_PROFILE_NAME, profile.name)
        ContextCompat.startForegroundService(context, intent)
    }
}

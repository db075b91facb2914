package com.callanix.optimizer.utils

import android.content.pm.ApplicationInfo
import android.widget.ImageView

object Images {

    fun loadImageFromRes(iv: ImageView, resId: Int) {
        iv.setImageResource(resId)
    }

    /**
     * Same JVM signature as the two-argument form, hence the distinct JVM name.
     */
    @JvmName("loadImageFromResExt")
    fun ImageView.loadImageFromRes(resId: Int) {
        loadImageFromRes(this, resId)
    }

    /**
     * Sets the app's icon. Async (the default) loads it off the main thread and sets it only if
     * the view, recycled meanwhile, still shows the same app.
     */
    fun loadImageFromAppInfo(iv: ImageView, info: ApplicationInfo, isAsync: Boolean = true) {
        val pm = iv.context.applicationContext.packageManager
        iv.tag = info.packageName
        if (!isAsync) {
            iv.setImageDrawable(info.loadIcon(pm))
            return
        }
        iv.setImageDrawable(null)
        Thread {
            val icon = info.loadIcon(pm)
            iv.post { if (iv.tag == info.packageName) iv.setImageDrawable(icon) }
        }.start()
    }
}

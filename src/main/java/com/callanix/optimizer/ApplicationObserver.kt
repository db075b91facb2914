/*
 * Tracks whether the whole process is in the foreground through process lifecycle callbacks, and
 * keeps that state and two show flags in shared mutable companion fields; going to background sets
 * both flags again.
 */
package com.callanix.optimizer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ApplicationObserver : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        APP_IS_IN_FOREGROUND = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        APP_IS_IN_FOREGROUND = false
        IS_NEED_SHOW_EXTRA = true
        IS_NEED_SHOW_INTERSTITIAL = true
    }

    companion object {
        var APP_IS_IN_FOREGROUND = false

        var IS_NEED_SHOW_EXTRA = false
        var IS_NEED_SHOW_INTERSTITIAL = false
    }

}

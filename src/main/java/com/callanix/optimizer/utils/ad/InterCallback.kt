package com.callanix.optimizer.utils.ad

/**
 * Interstitial events from AdHelper; implementers override only the ones they need.
 */
interface InterCallback {
    fun onInterLoaded() {}
    fun onInterClosed() {}
    fun onInterShowed() {}
    fun onInterFailed() {}
    fun onInterClicked() {}
}

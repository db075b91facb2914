package com.callanix.optimizer.utils.ad

import com.google.android.gms.ads.nativead.NativeAd

/**
 * Native ad events from AdHelper.initNative; implementers override only the ones they need.
 */
interface NativeCallBack {
    fun onNativeLoaded(nativeAd: NativeAd) {}
    fun onNativeFailed() {}
}

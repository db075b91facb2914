/*
 * Pairs a NativeAd with a list index and a view counter starting at 0.
 */
package com.callanix.optimizer.model

import com.google.android.gms.ads.nativead.NativeAd

data class NativeAdWrapper(
    var countView: Int = 0,
    var nativeAd: NativeAd,
    var index: Int
)

package com.callanix.optimizer.utils.ad;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.callanix.optimizer.R;
import com.callanix.optimizer.model.NativeAdWrapper;
import com.callanix.optimizer.repository.KeyStorage;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * A pool of native ads shared by the screens. Each slot holds one loaded ad; a screen takes one
 * with getAd() and gives it back with destroyWrapper(), which reloads the slot. Premium users get
 * no ads. Used on the main thread only.
 */
public class AdManager {

    private static final String TAG = AdManager.class.getSimpleName();
    private static final int POOL_SIZE = 3;
    // Tried from the last to the first, like AdHelper.initNative.
    private static final int[] IDS = {
            R.string.ad_native_all,
            R.string.ad_native_all2,
            R.string.ad_native_all3
    };

    private final Context context;
    private final KeyStorage keyStorage;
    private final AdRequest adRequest = new AdRequest.Builder().build();
    private final NativeAdWrapper[] wrappers = new NativeAdWrapper[POOL_SIZE];
    private final boolean[] loading = new boolean[POOL_SIZE];
    private final boolean[] handedOut = new boolean[POOL_SIZE];

    public AdManager(Context context, KeyStorage keyStorage) {
        this.context = context;
        this.keyStorage = keyStorage;
    }

    /**
     * A loaded ad no other screen holds, or null when none is ready yet; empty slots start loading.
     */
    @Nullable
    public NativeAdWrapper getAd() {
        if (keyStorage.isPremium()) return null;
        NativeAdWrapper ready = null;
        for (int i = 0; i < POOL_SIZE; i++) {
            if (wrappers[i] == null) {
                loadSlot(i);
            } else if (ready == null && !handedOut[i]) {
                handedOut[i] = true;
                ready = wrappers[i];
            }
        }
        return ready;
    }

    /**
     * Destroys the ad; when it still fills its slot, the slot is emptied and loads a new one.
     */
    public void destroyWrapper(@Nullable NativeAdWrapper wrapper) {
        if (wrapper == null) return;
        wrapper.getNativeAd().destroy();
        int index = wrapper.getIndex();
        if (wrappers[index] != wrapper) return;
        wrappers[index] = null;
        handedOut[index] = false;
        if (!keyStorage.isPremium()) loadSlot(index);
    }

    /**
     * Destroys every pooled ad and loads the pool afresh, so ads are ready when a screen asks.
     */
    public void destroyAllAds() {
        for (int i = 0; i < POOL_SIZE; i++) {
            if (wrappers[i] != null) wrappers[i].getNativeAd().destroy();
            wrappers[i] = null;
            handedOut[i] = false;
            if (!keyStorage.isPremium()) loadSlot(i);
        }
    }

    private void loadSlot(int slot) {
        if (loading[slot]) return;
        loading[slot] = true;
        load(slot, IDS.length - 1);
    }

    private void load(final int slot, final int idIndex) {
        Log.d(TAG, "load slot " + slot + " id " + idIndex);
        new AdLoader.Builder(context, context.getString(IDS[idIndex]))
                .forNativeAd(nativeAd -> onLoaded(slot, nativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Falls back to the previous unit id; after the first one the slot stays
                        // empty until the next getAd().
                        if (idIndex > 0) {
                            load(slot, idIndex - 1);
                        } else {
                            loading[slot] = false;
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .setAdChoicesPlacement(1)
                        .setMediaAspectRatio(2)
                        .build())
                .build()
                .loadAd(adRequest);
    }

    private void onLoaded(int slot, NativeAd nativeAd) {
        loading[slot] = false;
        wrappers[slot] = new NativeAdWrapper(0, nativeAd, slot);
    }
}

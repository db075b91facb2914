// Stand-in for the Google Mobile Ads SDK (only the members this app calls).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/** The blank ads have no video and no AdChoices overlay, so the options change nothing. */
public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            return this;
        }

        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}

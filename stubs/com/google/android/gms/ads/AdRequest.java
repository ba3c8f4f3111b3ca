package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request; the stand-in InterstitialAd never sends it.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        public Builder addTestDevice(String pDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for Google Mobile Ads' PublisherAdRequest. There is no ad server: a request for an ad
 * unit is logged and answered as loaded, a request without an ad unit fails as invalid. The
 * answer comes later on the main thread, as a real ad's would.
 */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {

    private final Bundle networkExtras;

    private PublisherAdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    /** Answers a load of this request for the given ad; whenLoaded runs before onAdLoaded. */
    void answer(final String ad, final String adUnitId, final AdListener listener, final Runnable whenLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A missing ad unit fails through onAdFailedToLoad with an invalid-request code
                // here. The SDK's ad views instead throw IllegalStateException from loadAd when no
                // ad unit ID is set.
                if (adUnitId == null) {
                    Log.i("Ads", ad + " request without an ad unit");
                    if (listener != null) {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                Log.i("Ads", ad + " loaded for " + adUnitId + " extras " + networkExtras);
                whenLoaded.run();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public static final class Builder {

        private final Bundle networkExtras = new Bundle();

        public Builder addNetworkExtras(AdMobExtras extras) {
            networkExtras.putAll(extras.getExtras());
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new Bundle(networkExtras));
        }
    }
}

/*
 * Stand-in for Google Mobile Ads' AdListener, which no registry here serves. An ad service is not
 * rebuilt: the stand-in ads answer through these callbacks on the main thread.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}

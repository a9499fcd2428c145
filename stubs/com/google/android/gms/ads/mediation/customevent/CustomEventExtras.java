/*
 * Stand-in for Google Mobile Ads' CustomEventExtras: extra values for custom ad events.
 */
package com.google.android.gms.ads.mediation.customevent;

import java.util.HashMap;

public final class CustomEventExtras {

    private final HashMap<String, Object> extras = new HashMap<String, Object>();

    public void setExtra(String label, Object value) {
        extras.put(label, value);
    }
}

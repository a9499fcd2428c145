/*
 * Stand-in for Vitamio, a native media player that no registry here serves. The real check
 * unpacks Vitamio's native libraries; the stand-in plays through Android's own VideoView, so there
 * is nothing to unpack and the check passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}

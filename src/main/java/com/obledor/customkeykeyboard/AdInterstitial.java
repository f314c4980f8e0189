/*
 * Static interstitial-ad hooks whose bodies are empty, so each call returns immediately.
 */
package com.obledor.customkeykeyboard;

import android.app.Activity;

public class AdInterstitial {

    public static void init() {
    }

    public static void requestAd(Activity activity) {
    }
}

/*
 * Reports the screen orientation from the configuration of the context ContextHolder holds.
 */
package com.obledor.customkeykeyboard.util;

import android.content.res.Configuration;

import com.obledor.customkeykeyboard.manager.ContextHolder;

/**
 * Display helpers.
 */
public final class DisplayUtil {

    private DisplayUtil() {}

    public static boolean isPortraitOrientation() {
        // Every orientation other than landscape, including an undefined one, counts as portrait.
        return ContextHolder.get().getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }
}

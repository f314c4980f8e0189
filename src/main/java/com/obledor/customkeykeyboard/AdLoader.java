/*
 * Ad loader offering construction plus show, pause, resume and destroy calls; every body is empty,
 * so each call has no effect.
 */
package com.obledor.customkeykeyboard;

import android.view.View;

public final class AdLoader {

    public AdLoader() {
    }

    public AdLoader(final View adLayout, final int freq) {
    }

    public static void init() {

    }

    public void show() {
    }

    public void show(final boolean load) {

    }


    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}

package com.obledor.customkeykeyboard.manager;

import android.content.Context;

/**
 * Holds the application context for the classes that have none of their own (KeyMaster,
 * SoundManager, PermissionManager). The Application hands it over at start; the input method
 * service hands over its own when it is created.
 */
public final class ContextHolder {

    private static Context sContext;

    private ContextHolder() {}

    public static void setInputMethodService(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context get() {
        return sContext;
    }
}

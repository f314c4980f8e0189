package com.obledor.customkeykeyboard;

import android.app.Application;

import com.obledor.customkeykeyboard.manager.ContextHolder;

/**
 * The app's start: hands the context to ContextHolder, so the settings screens work even when the
 * keyboard never ran.
 */
public class CustomKeyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.setInputMethodService(this);
    }
}

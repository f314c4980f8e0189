package com.obledor.customkeykeyboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obledor.customkeykeyboard.settings.SettingsAudio;
import com.obledor.customkeykeyboard.settings.SettingsTyping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command, {@code mvn -q test -Dtest=StartKeyboard} (not one of the tests):
 * starts the keyboard as Android does, with Robolectric as the host, binds it to an editor field,
 * types a few keys, prints the committed text and writes PNGs of the input view and of each
 * settings screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartKeyboard {

    @Test
    public void start() throws IOException {
        ImeHost host = new ImeHost();
        host.type("helo world ");
        System.out.println("Committed text: \"" + host.text() + "\"");
        writePng(host.find(R.id.candidate_view).getRootView(), "input_view");
        writePng(Robolectric.buildActivity(SettingsTyping.class).setup().get(), "settings_typing");
        writePng(Robolectric.buildActivity(SettingsAudio.class).setup().get(), "settings_audio");
    }

    private static void writePng(Activity activity, String name) throws IOException {
        writePng(activity.getWindow().getDecorView(), name);
    }

    private static void writePng(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String file = "target/" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}

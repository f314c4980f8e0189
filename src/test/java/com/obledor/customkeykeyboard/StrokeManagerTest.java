package com.obledor.customkeykeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.obledor.customkeykeyboard.handwriting.DrawingView;
import com.obledor.customkeykeyboard.handwriting.StrokeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Strokes drawn on a DrawingView, recognized through the ML Kit stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StrokeManagerTest {

    private final List<List<String>> mResults = new ArrayList<>();
    private final ShadowLooper mLooper = shadowOf(Looper.getMainLooper());
    private StrokeManager mStrokeManager;
    private DrawingView mDrawingView;

    @Before
    public void setUp() {
        mStrokeManager = new StrokeManager(mResults::add);
        mStrokeManager.setActiveModel("zh-Hani-TW");
        mStrokeManager.checkActiveModel();
        mLooper.idle();
        mDrawingView = new DrawingView(RuntimeEnvironment.getApplication());
        mDrawingView.layout(0, 0, 400, 400);
        mDrawingView.setStrokeManager(mStrokeManager);
    }

    private void stroke(float x1, float y1, float x2, float y2) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(0, i, actions[i],
                    x1 + (x2 - x1) * i / 2, y1 + (y2 - y1) * i / 2, 0);
            mDrawingView.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void strokesAreRecognizedAsTheInkGrows() {
        stroke(50, 100, 350, 110);
        mLooper.idleFor(Duration.ofMillis(250));
        assertEquals(Arrays.asList("一", "-"), mResults.get(0));

        // The ink keeps every stroke until reset.
        stroke(50, 200, 350, 200);
        mLooper.idleFor(Duration.ofMillis(250));
        assertEquals(Arrays.asList("二", "="), mResults.get(1));

        // Two strokes within 200 ms are recognized once, together.
        mStrokeManager.reset();
        stroke(50, 200, 350, 200);
        stroke(200, 50, 200, 350);
        mLooper.idleFor(Duration.ofMillis(250));
        assertEquals(Arrays.asList(Arrays.asList("十", "+")), mResults.subList(2, mResults.size()));

        // A vertical stroke that doesn't cross is no known character: nothing is delivered.
        mStrokeManager.reset();
        stroke(50, 100, 350, 100);
        stroke(380, 150, 380, 350);
        mLooper.idleFor(Duration.ofMillis(250));
        assertEquals(3, mResults.size());
    }

    @Test
    public void resetCancelsARunningRecognition() {
        stroke(200, 50, 200, 350);
        // Step by step: the delayed recognition message, then the download check's continuation,
        // which starts the recognition task; its result is still to be posted.
        mLooper.runOneTask();
        mLooper.runOneTask();
        mStrokeManager.reset();
        mLooper.idle();
        assertEquals(0, mResults.size());
    }
}

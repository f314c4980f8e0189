package com.obledor.customkeykeyboard.handwriting;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.digitalink.Ink;

import java.util.List;

/**
 * Relays key information from MotionEvents to RecognitionTask and acts on
 * RecognitionResults.
 */
public class StrokeManager implements Handler.Callback {
    private static final String TAG = "StrokeManager";

    /**
     * Recognition waits 200 ms after a stroke ends. Any touch in that window cancels it, so
     * multi-stroke characters are recognized as one ink.
     */
    private static final long MSG_DELAY_MS = 200;
    private static final int RECOGNIZE_STROKE_MSG = 1;

    private final ModelManager mModelManager;
    private final Handler mMyHandler;
    private Ink.Builder mInkBuilder;
    private Ink.Stroke.Builder mStrokeBuilder;

    /**
     * Recognition task content changed listener interface. The onContentChanged callback is
     * triggered after each input gesture that results in a new successful recognition result.
     */
    public interface ContentChangedListener {
        /**
         * Called when the contents changed
         *
         * @param text the recognized candidate words
         */
        void onContentChanged(List<String> text);
    }

    private final ContentChangedListener mContentChangedListener;

    private RecognitionTask mRecognitionTask;

    public StrokeManager(ContentChangedListener listener) {
        mModelManager = new ModelManager();
        mInkBuilder = Ink.builder();
        mStrokeBuilder = Ink.Stroke.builder();
        mRecognitionTask = null;

        mContentChangedListener = listener;
        // Handler(Callback) binds to the Looper of the constructing thread. It must be created on
        // a thread that has one, and handleMessage runs there.
        mMyHandler = new Handler(this);
    }

    /**
     * Handle the messages passed to the UI. Required for Handler.Callback.
     *
     * @param msg A {@link Message Message} object
     * @return True if no further handling is desired
     */
    @Override
    public synchronized boolean handleMessage(Message msg) {
        if (msg.what == RECOGNIZE_STROKE_MSG) {
            // There is nothing to recognize before the first finished stroke or without a
            // recognizer for the active model.
            if (mInkBuilder.isEmpty() || mModelManager.getRecognizer() == null) {
                Log.e(TAG, "Missing InkBuilder or recognizer!");
                return true;
            }

            // The download check is asynchronous, and the ink is built only when it succeeds, from
            // whichever builder is current at that moment. A failed check delivers nothing.
            mModelManager.checkIsModelDownloaded().onSuccessTask(result -> {
                if (result) {
                    // The ink holds every stroke since the last reset(), so each recognition
                    // covers the whole input, not just the latest stroke.
                    mRecognitionTask = new RecognitionTask(mModelManager.getRecognizer(), mInkBuilder.build());
                    mRecognitionTask.run().onSuccessTask(recognizedInk -> {
                        // Null results (cancelled or no candidates) and empty lists are not passed
                        // to the listener.
                        if (recognizedInk != null && !recognizedInk.isEmpty()) {
                            mContentChangedListener.onContentChanged(recognizedInk);
                        }
                        return Tasks.forResult(null);
                    });
                } else {
                    Log.e(TAG, "Missing language model!");
                }
                return Tasks.forResult(null);
            });

            return true;
        }
        return false;
    }

    /**
     * Set the active model to the provided model code.
     *
     * @param modelCode String language code matches RecognitionModel
     */
    public boolean setActiveModel(String modelCode) {
        return mModelManager.setModel(modelCode);
    }

    /**
     * Check whether the active model has been downloaded, and download it if necessary.
     */
    public void checkActiveModel() {
        // A download starts only when the check succeeds and reports the model as missing.
        mModelManager.checkIsModelDownloaded().onSuccessTask(result -> {
            if (result) {
                return Tasks.forResult(null);
            }
            return mModelManager.download();
        });
    }

    /**
     * Clear the current ink and cancel any unfinished recognition task.
     */
    public synchronized void reset() {
        // The new builders drop all collected strokes, including a stroke still in progress.
        mInkBuilder = Ink.builder();
        mStrokeBuilder = Ink.Stroke.builder();
        // A finished task needs no cancel. An unfinished one is cancelled so its result is not
        // delivered after the reset.
        if (mRecognitionTask != null && !mRecognitionTask.done()) {
            mRecognitionTask.cancel();
        }
    }

    /**
     * Add the point of the MotionEvent to the current stroke and schedule recognition
     * when a stroke ends. Triggered by MotionEvent in DrawingView.
     *
     * @param motionEvent Event from onTouchEvent.
     */
    public synchronized void addNewTouchEvent(MotionEvent motionEvent) {
        final int action = motionEvent.getActionMasked();
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        final long t = System.currentTimeMillis();

        // Every touch event removes a pending recognition, not only ACTION_DOWN, so recognition
        // fires only after 200 ms without touch following a lift.
        mMyHandler.removeMessages(RECOGNIZE_STROKE_MSG);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Fall through to the ACTION_MOVE behavior.
            case MotionEvent.ACTION_MOVE:
                mStrokeBuilder.addPoint(Ink.Point.create(x, y, t));
                break;
            case MotionEvent.ACTION_UP:
                mStrokeBuilder.addPoint(Ink.Point.create(x, y, t));
                // The finished stroke joins the ink, and a fresh builder starts the next stroke.
                mInkBuilder.addStroke(mStrokeBuilder.build());
                mStrokeBuilder = Ink.Stroke.builder();
                mMyHandler.sendMessageDelayed(mMyHandler.obtainMessage(RECOGNIZE_STROKE_MSG), MSG_DELAY_MS);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped, so its points don't join the next stroke.
                mStrokeBuilder = Ink.Stroke.builder();
                break;
        }
    }
}

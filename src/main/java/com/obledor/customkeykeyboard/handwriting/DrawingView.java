package com.obledor.customkeykeyboard.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Canvas to draw MotionEvents on screen (similar to onscreen writing on a tablet).
 * Touch can be done with fingers, gesture mode, stylus.
 */
public class DrawingView extends View {
    private static final String TAG = "DrawingView";
    private static final int STROKE_WIDTH_DP = 3;

    // Drawing related objects
    private final Paint mCurrentStrokePaint = new Paint();
    private final Paint mCanvasPaint;
    private final Path mCurrentStroke;
    private Bitmap mCanvasBitmap;
    private Canvas mDrawCanvas;

    // Handles building points and strokes from MotionEvent actions.
    // Needs to be externally instantiated and connected if using DrawingView
    private StrokeManager mStrokeManager;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCanvasPaint = new Paint(Paint.DITHER_FLAG);
        mCurrentStroke = new Path();

        // Set up the current stroke paint drawing tool
        mCurrentStrokePaint.setColor(Color.MAGENTA);
        mCurrentStrokePaint.setAntiAlias(true);
        // Converts 3 dp to pixels for the screen density. At density 2.0 the stroke is 6 px wide.
        mCurrentStrokePaint.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP, getResources().getDisplayMetrics()));
        mCurrentStrokePaint.setStyle(Paint.Style.STROKE);
        mCurrentStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mCurrentStrokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStrokeManager(StrokeManager strokeManager) {
        mStrokeManager = strokeManager;
    }
    public void setStrokeColor(int color) {
        mCurrentStrokePaint.setColor(color);
    }
    /**
     * Requires onSizeChanged to have run once, because it reads mCanvasBitmap. Calling
     * onSizeChanged with the current size allocates a blank bitmap and discards finished strokes.
     */
    public void clear() {
        mCurrentStroke.reset();
        onSizeChanged(mCanvasBitmap.getWidth(), mCanvasBitmap.getHeight(), mCanvasBitmap.getWidth(),
                mCanvasBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw view
        canvas.drawBitmap(mCanvasBitmap, 0, 0, mCanvasPaint);
        canvas.drawPath(mCurrentStroke, mCurrentStrokePaint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // create Bitmap of certain w,h
        mCanvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // apply bitmap to graphic to start drawing.
        mDrawCanvas = new Canvas(mCanvasBitmap);

        invalidate(); // force redraw
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final float touchX = event.getX();
        final float touchY = event.getY();

        // mStrokeManager must be set before the first touch, because every event is forwarded to
        // it after this switch.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mCurrentStroke.moveTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentStroke.lineTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                mCurrentStroke.lineTo(touchX, touchY);
                // On lift the stroke is baked into the bitmap and the path is emptied, so onDraw
                // only redraws the stroke in progress.
                mDrawCanvas.drawPath(mCurrentStroke, mCurrentStrokePaint);
                mCurrentStroke.reset();
                break;
            // Other actions, including ACTION_CANCEL, leave the path unchanged.
            default:
                break;
        }

        // Inform stroke manager of touch event input
        mStrokeManager.addNewTouchEvent(event);

        // Force redraw
        invalidate();

        // Returning true consumes ACTION_DOWN, which keeps the MOVE and UP events of the gesture
        // coming to this view.
        return true;
    }
}

package com.obledor.customkeykeyboard.dictionary;

/**
 * The geometry of one key of the layout: the code it types and its bounds in pixels.
 */
public class KKey {

    public final int mCode;
    public final int mX;
    public final int mY;
    public final int mWidth;
    public final int mHeight;

    public KKey(int code, int x, int y, int width, int height) {
        mCode = code;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public float getCenterX() {
        return mX + mWidth / 2f;
    }

    public float getCenterY() {
        return mY + mHeight / 2f;
    }
}

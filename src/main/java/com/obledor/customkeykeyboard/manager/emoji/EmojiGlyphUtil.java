package com.obledor.customkeykeyboard.manager.emoji;

import java.util.List;

/**
 * One emoji category, read one emoji at a time. The read position is kept here, so successive
 * reads continue where the last one stopped until resetTable.
 */
public class EmojiGlyphUtil {

    private static final int[] END = {0};

    private final String mTitle;
    /** The code points of each emoji, in order. */
    private final List<int[]> mTable;
    private int mPosition = 0;

    public EmojiGlyphUtil(String title, List<int[]> table) {
        mTitle = title;
        mTable = table;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The code points of the next emoji; past the last one an array whose first code is 0.
     */
    public int[] getNextUnicode() {
        return mPosition < mTable.size() ? mTable.get(mPosition++) : END;
    }

    /** Restarts the reading at the first emoji. */
    public void resetTable() {
        mPosition = 0;
    }
}

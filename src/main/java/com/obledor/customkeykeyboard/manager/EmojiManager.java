package com.obledor.customkeykeyboard.manager;

import com.obledor.customkeykeyboard.manager.emoji.EmojiGlyphUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji categories of the emoji keyboard, in page order. Most categories are runs of
 * consecutive code points; flags are pairs of regional indicator letters.
 */
public class EmojiManager {

    private static EmojiManager sInstance;

    private final List<EmojiGlyphUtil> mCategories = new ArrayList<>();

    private EmojiManager() {
        add("Smileys", 0x1F600, 0x1F637, 0x1F641, 0x1F644);
        add("People", 0x1F442, 0x1F450, 0x1F466, 0x1F478);
        add("Animals", 0x1F400, 0x1F43C);
        add("Food", 0x1F345, 0x1F37B);
        add("Activities", 0x1F380, 0x1F393, 0x1F3A0, 0x1F3C4);
        add("Travel", 0x1F680, 0x1F6C5);
        add("Objects", 0x1F4B0, 0x1F4DA);
        add("Symbols", 0x1F493, 0x1F49F, 0x2648, 0x2653, 0x1F534, 0x1F539);
        List<int[]> flags = new ArrayList<>();
        for (String country : "US GB CA FR DE IT ES PT BR MX AR JP CN KR IN RU SE FI DK NO NL PL CH AU"
                .split(" ")) {
            // A flag is its country code in regional indicator letters (U+1F1E6 is A).
            flags.add(new int[] {0x1F1E6 + country.charAt(0) - 'A', 0x1F1E6 + country.charAt(1) - 'A'});
        }
        mCategories.add(new EmojiGlyphUtil("Flags", flags));
    }

    /** Adds a category made of the code point runs first..last given in pairs. */
    private void add(String title, int... runs) {
        List<int[]> table = new ArrayList<>();
        for (int i = 0; i < runs.length; i += 2) {
            for (int code = runs[i]; code <= runs[i + 1]; code++) {
                table.add(new int[] {code});
            }
        }
        mCategories.add(new EmojiGlyphUtil(title, table));
    }

    public static EmojiManager get() {
        if (sInstance == null) {
            sInstance = new EmojiManager();
        }
        return sInstance;
    }

    public List<EmojiGlyphUtil> getEmojiCategoryList() {
        return mCategories;
    }
}

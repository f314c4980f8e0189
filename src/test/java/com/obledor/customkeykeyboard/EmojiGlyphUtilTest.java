/*
 * Checks that EmojiManager's category list holds nine EmojiGlyphUtil readers. Each reader gives
 * one code-point array per getNextUnicode call, signals the end with a first value of 0 or less,
 * and starts over after resetTable.
 */
package com.obledor.customkeykeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obledor.customkeykeyboard.manager.EmojiManager;
import com.obledor.customkeykeyboard.manager.emoji.EmojiGlyphUtil;

import org.junit.Test;

import java.util.List;

public class EmojiGlyphUtilTest {

    @Test
    public void categoriesAreReadOneByOneUntilTheEndAndReset() {
        List<EmojiGlyphUtil> categories = EmojiManager.get().getEmojiCategoryList();
        assertEquals(9, categories.size());

        EmojiGlyphUtil smileys = categories.get(0);
        assertArrayEquals(new int[] {0x1F600}, smileys.getNextUnicode());
        // The count starts at 1 for the smiley already read above.
        int count = 1;
        while (smileys.getNextUnicode()[0] > 0) {
            count++;
        }
        // 0x1F600..0x1F637 and 0x1F641..0x1F644; the end stays the end until reset.
        assertEquals(60, count);
        // After the end is reached, further calls keep giving the end marker.
        assertTrue(smileys.getNextUnicode()[0] <= 0);
        smileys.resetTable();
        assertArrayEquals(new int[] {0x1F600}, smileys.getNextUnicode());
        // The readers come from the shared EmojiManager.get(), so each is reset to leave it at the
        // start for any later use.
        smileys.resetTable();

        // A flag is two regional indicators: U+1F1FA U+1F1F8 is US.
        EmojiGlyphUtil flags = categories.get(8);
        // The ninth category holds flags, and its first entry is an array of two code points.
        assertArrayEquals(new int[] {0x1F1FA, 0x1F1F8}, flags.getNextUnicode());
        flags.resetTable();
    }
}

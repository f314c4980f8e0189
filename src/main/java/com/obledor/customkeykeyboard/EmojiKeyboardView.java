package com.obledor.customkeykeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView;
import com.obledor.customkeykeyboard.manager.EmojiManager;
import com.obledor.customkeykeyboard.manager.ThemeManager;
import com.obledor.customkeykeyboard.manager.emoji.EmojiGlyphUtil;
import com.obledor.customkeykeyboard.util.Constants;
import com.obledor.customkeykeyboard.util.StringUtil;

import java.util.List;

/**
 * The emoji keyboard: a ViewPager with one page of emoji buttons per category, and a row with the
 * key back to the letters (-106), one tab per category (titled with its first emoji) and delete.
 * Tapped emoji reach the SoftKeyboard through the main keyboard's sendEmojiKey.
 */
public class EmojiKeyboardView extends LinearLayout {

    private ViewPager mPager;
    private EmojiPagerAdapter mAdapter;
    private SoftKeyboard mSoftKeyboard;

    public EmojiKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(SoftKeyboard softKeyboard, LatinKeyboardView mainKeyboard) {
        mSoftKeyboard = softKeyboard;
        setBackgroundColor(ThemeManager.get().getKeyboardBackgroundColor());
        mAdapter = new EmojiPagerAdapter(getContext(), mainKeyboard);
        mPager = findViewById(R.id.emoji_pager);

        LinearLayout tabs = findViewById(R.id.emoji_category_tabs);
        List<EmojiGlyphUtil> categories = EmojiManager.get().getEmojiCategoryList();
        for (int i = 0; i < categories.size(); ++i) {
            // Reading the first emoji moves the category's read position, so it is reset.
            EmojiGlyphUtil category = categories.get(i);
            String title = StringUtil.convertUnicodeIntToString(category.getNextUnicode());
            category.resetTable();
            mAdapter.addPage(title, R.layout.emoji_page);

            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> mPager.setCurrentItem(page));
            tabs.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        mPager.setAdapter(mAdapter);

        findViewById(R.id.emoji_abc_key).setOnClickListener(v -> pressKey(Constants.MAIN_KEYBOARD_KEYCODE));
        findViewById(R.id.emoji_delete_key).setOnClickListener(v -> pressKey(Constants.DELETE_KEYCODE));
    }

    public void setKeyboardHeight(int height) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * The number of emoji per row is this width over one emoji button's width.
     */
    public void setKeyboardWidth(int width) {
        mAdapter.setKeyboardWidth(width);
    }

    private void pressKey(int code) {
        mSoftKeyboard.onPress(code);
        mSoftKeyboard.onKey(code, new int[] {code});
        mSoftKeyboard.onRelease(code);
    }
}

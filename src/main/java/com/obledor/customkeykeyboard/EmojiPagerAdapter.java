/*
 * Supplies ViewPager pages inflated from the layout ids registered with addPage, and fills each
 * page whose position is below the number of emoji categories with rows of emoji buttons for that
 * category. The number of buttons per row is the width given to setKeyboardWidth divided by the
 * measured width of one sample emoji. Rows are added one per AsyncTask round, each reading onward
 * from the category's shared glyph iterator. A tap on a button sends its emoji to the main
 * keyboard.
 */
package com.obledor.customkeykeyboard;

import android.content.Context;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;

import com.obledor.customkeykeyboard.keyboard.LatinKeyboardView;
import com.obledor.customkeykeyboard.manager.EmojiManager;
import com.obledor.customkeykeyboard.manager.KeyMaster;
import com.obledor.customkeykeyboard.manager.ThemeManager;
import com.obledor.customkeykeyboard.manager.emoji.EmojiGlyphUtil;
import com.obledor.customkeykeyboard.util.DisplayUtil;
import com.obledor.customkeykeyboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

    /**
     * Pages in the order addPage was called; a page's index here is its ViewPager position.
     */
    private final List<PageElement> mPageElements = new ArrayList<>();
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final LatinKeyboardView mMainKeyboard;
    /**
     * Fetched once; page positions below its size are emoji pages, so category pages must be added
     * first and in category order.
     */
    private final List<EmojiGlyphUtil> mEmojiGlyphList;
    /** The layout that each category's row-building chain fills; a page built again replaces it. */
    private final LinearLayout[] mFillingLayouts;
    private final boolean mIsPortraitOrientation;
    /**
     * Divided by the measured button width to give buttons per row; it stays 0 until
     * setKeyboardWidth is called.
     */
    private int mKeyboardWidth = 0;

    public EmojiPagerAdapter(Context context, LatinKeyboardView keyboardView) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mMainKeyboard = keyboardView;
        mEmojiGlyphList = EmojiManager.get().getEmojiCategoryList();
        mFillingLayouts = new LinearLayout[mEmojiGlyphList.size()];
        mIsPortraitOrientation = DisplayUtil.isPortraitOrientation();
    }

    public void addPage(String title, int layoutId) {
        mPageElements.add(new PageElement(title, layoutId));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, because the page is added to the container explicitly below
        // and returned as the page key.
        final ViewGroup page = (ViewGroup) mInflater.inflate(mPageElements.get(position).getId(), container, false);

        // Pages past the last category are shown as inflated, with no buttons.
        if (position < mEmojiGlyphList.size()) {
            // fill the template layout with emoji buttons
            LinearLayout template_parent = page.findViewById(R.id.emoji_stub_page);
            ButtonMeasurements measurements = measureButton(template_parent);
            // Rows are built one per task, with each task queuing the next, so a long category
            // fills in gradually instead of blocking the UI thread in one pass. The category is
            // read from its start, and a chain still filling an earlier page of it stops.
            mEmojiGlyphList.get(position).resetTable();
            mFillingLayouts[position] = template_parent;
            new asyncLoadButtons(position, template_parent, measurements).execute();
        }
        container.addView(page);
        // The view itself serves as the page key, which is why isViewFromObject can compare by
        // identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mPageElements.size();
    }

    @Override
    public String getPageTitle(int position) {
        return mPageElements.get(position).getTitle();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setKeyboardWidth(int width) {
        mKeyboardWidth = width;
    }

    /**
     * Adds one horizontal row of up to numBtn buttons from iter and returns true once iter is
     * exhausted. With 10 glyphs left and numBtn 8, the first call adds 8 and returns false, and
     * the next adds 2, hits the end and returns true. If the end comes before any button, no empty
     * row is added.
     */
    private boolean addOneButtonRow(EmojiGlyphUtil iter, LinearLayout parentlayout, int numBtn, float size) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        // Weight sum equals numBtn and each button has weight 1 at width 0, so a short last row
        // keeps full-row button widths instead of stretching.
        linearLayout.setWeightSum(numBtn);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // fill the row with up to numBtn emoji buttons
        for (int i = 0; i < numBtn; i++) {
            int[] ints = iter.getNextUnicode();
            // A first code point of 0 or less marks the end of the category.
            if (ints[0] <= 0) {
                // no more entries at all
                if (i > 0) {
                    parentlayout.addView(linearLayout);
                }
                // early exit
                return true;
            } else {
                // entry exists => render
                String workString = StringUtil.convertUnicodeIntToString(ints);
                AppCompatButton btn = (AppCompatButton)mInflater.inflate(R.layout.emoji_button_template, null);
                btn.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                btn.setText(workString);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                btn.setTextColor(ThemeManager.get().getEmojiKeyboardButtonColor());
                btn.setBackgroundTintList(ThemeManager.get().getEmojiKeyboardPressedColor());
                // The tag carries the emoji string that the click handler reads back when sending.
                btn.setTag(workString);
                btn.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view)  {
                                mMainKeyboard.sendEmojiKey((String) view.getTag());
                            }
                        }
                );
                linearLayout.addView(btn);
            }
        }
        parentlayout.addView(linearLayout);
        return false;
    }

    /**
     * Font size is the dimension resource in pixels plus a quarter of the keyboard size value; for
     * example 60 + 22/4 gives 65, because the integer division drops the remainder.
     */
    private ButtonMeasurements measureButton(LinearLayout parentLayout) {
        int keyboardDelta = KeyMaster.getKbdSizeValue(mIsPortraitOrientation)/4;
        float size =  mContext.getResources().getDimension(R.dimen.emoji_kb_emoji_font_size) + keyboardDelta;
        ButtonMeasurements btnMeasurements = new ButtonMeasurements();
        // measure button with 1 emoji
        AppCompatButton measureBtn = (AppCompatButton) mInflater.inflate(R.layout.emoji_button_template, null);
        measureBtn.setText(new String(Character.toChars(0x1F600))); // Grinning face emoji
        measureBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // Zero specs are MeasureSpec.UNSPECIFIED, so the button reports its natural size for this
        // text and font.
        measureBtn.measure(0 ,0);
        btnMeasurements.buttonWidth = measureBtn.getMeasuredWidth();
        btnMeasurements.buttonHeight = measureBtn.getMeasuredHeight();
        // Whole buttons per row: a width of 1080 with 90-pixel buttons gives 12, and any leftover
        // width is dropped.
        btnMeasurements.numButtons = mKeyboardWidth/btnMeasurements.buttonWidth;
        btnMeasurements.fontSize = size;
        btnMeasurements.parentLayout = parentLayout;
        return btnMeasurements;
    }

    private class PageElement {
        private final String title;
        private final int id;
        PageElement(String pageTitle, int layoutId) {
            title = pageTitle;
            id = layoutId;
        }
        String getTitle() {
            return title;
        }
        int getId() {
            return id;
        }
    }

    /**
     * Sizes computed once per page build and carried unchanged by each task in that page's row
     * chain.
     */
    private class ButtonMeasurements {
        int buttonWidth;
        int buttonHeight;
        int numButtons;
        float fontSize;
        LinearLayout parentLayout;
    }

    /**
     * The real work happens in onPostExecute on the UI thread; each execute schedules a new round,
     * so rows are added between other UI events.
     */
    private class asyncLoadButtons extends AsyncTask<Void, Void, Void> {

        final int mPosition;
        ButtonMeasurements mBtnMeasurements;
        LinearLayout mParentLayout;

        public asyncLoadButtons(int position, LinearLayout buttonParentLayout, ButtonMeasurements btnMeasurer) {
            mPosition = position;
            mParentLayout = buttonParentLayout;
            mBtnMeasurements = btnMeasurer;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void voids) {
            // A newer build of this position replaced the layout, so this chain ends without
            // touching the shared glyph iterator.
            if (mFillingLayouts[mPosition] != mParentLayout) return;
            EmojiGlyphUtil glyph = mEmojiGlyphList.get(mPosition);
            if (addOneButtonRow(glyph, mParentLayout, mBtnMeasurements.numButtons, mBtnMeasurements.fontSize)) {
                glyph.resetTable(); // reset if we reach the last character
            } else {
                // A fresh task each time, since an AsyncTask instance can be executed only once.
                new asyncLoadButtons(mPosition, mParentLayout, mBtnMeasurements).execute();
            }
        }
    }
}

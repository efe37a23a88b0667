package com.dorrezo.reader.service;

import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.kong.app.book.R;
import com.dorrezo.reader.app.App;

/**
 * The reader's page settings as the splitter and the page drawer use them: background style,
 * font size and typeface. ChapterCache.reloadConfig fills them from the preferences.
 */
public class ReadSettings {

    /** Background style 4 is night mode; 0 to 3 are the day backgrounds. */
    public static final int NIGHT_STYLE = 4;

    private static final int[] BG_COLORS = {R.color.read_bg1, R.color.read_bg2, R.color.read_bg3,
            R.color.read_bg4, R.color.read_bg5};

    private static final int[] TEXT_COLORS = {R.color.read_text1, R.color.read_text2, R.color.read_text3,
            R.color.read_text4, R.color.read_text5};

    private static ReadSettings instance;

    private int bgStyle;

    private int fontSize = 18;

    private Typeface font = Typeface.DEFAULT;

    public static synchronized ReadSettings getInstance() {
        if (instance == null) {
            instance = new ReadSettings();
        }
        return instance;
    }

    public int getBgStyle() {
        return bgStyle;
    }

    public void setBgStyle(int bgStyle) {
        this.bgStyle = bgStyle;
    }

    /**
     * The catalogue's colour theme follows the background: 0 to 4, 4 being night.
     */
    public int getThemeIndex() {
        return styleIndex();
    }

    public int getBackgroundColorRes() {
        return BG_COLORS[styleIndex()];
    }

    public int getTextColorRes() {
        return TEXT_COLORS[styleIndex()];
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Typeface getFont() {
        return font;
    }

    public void setFont(Typeface font) {
        this.font = font != null ? font : Typeface.DEFAULT;
    }

    private int styleIndex() {
        return bgStyle >= 0 && bgStyle < BG_COLORS.length ? bgStyle : 0;
    }

    /**
     * Size of a page: the reader fills the screen, so page bitmaps and the turn views share it.
     */
    public static class ScreenHolder {

        private static ScreenHolder instance;

        public static synchronized ScreenHolder getInstance() {
            if (instance == null) {
                instance = new ScreenHolder();
            }
            return instance;
        }

        public int getScreenWidth() {
            return metrics().widthPixels;
        }

        public int getScreenHeight() {
            return metrics().heightPixels;
        }

        public float getDensity() {
            return metrics().density;
        }

        private DisplayMetrics metrics() {
            return App.getInstance().getResources().getDisplayMetrics();
        }
    }
}

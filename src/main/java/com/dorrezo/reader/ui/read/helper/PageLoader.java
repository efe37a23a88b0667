/*
 * Runs the reader's display settings popup, a bottom sheet that the caller fills through show(...)
 * with the current font size, background style, page start word, brightness, auto-brightness flag
 * and turn type before it appears. Taps on the font, turn-effect, auto-read and settings buttons
 * go to the one listener given to setClickListener. Brightness slider moves go to the listener
 * from setSeekBarListener. Background taps are handled here: the tapped row gets the check mark
 * and its style index goes to the SettingsPopup callback.
 */
package com.dorrezo.reader.ui.read.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.read.popup.OnPopupCloseListener;
import com.dorrezo.reader.ui.read.popup.OnPopupHideListener;
import com.dorrezo.reader.ui.read.popup.OnPopupShowListener;
import com.dorrezo.reader.ui.read.popup.SettingsPopup;

/**
 * The reader's display popup: brightness, font size and font, background, page turn effect,
 * auto-read and the advanced settings.
 */
public class PageLoader extends SettingsPopup {

    /** The day backgrounds offered, by style; night mode is in the menu. */
    private static final int[] BG_VIEW_IDS = {R.id.tvBg0, R.id.tvBg1, R.id.tvBg2, R.id.tvBg3};

    /** Whether the system sets the brightness. */
    public boolean autoBrightness;

    /** First word of the page shown when the popup opened; a font change returns to it. */
    public int pageStartWord;

    private final TextView tvFontSize;
    private final SeekBar sbBrightness;
    private final View tvAutoBrightness;

    /**
     * Sized to its content and anchored at the bottom; the background rows are wired here because
     * they need no outside listener.
     */
    public PageLoader(Context context, OnPopupShowListener showListener, OnPopupHideListener hideListener,
                      OnPopupCloseListener closeListener) {
        super(context, R.layout.popup_read_font, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM,
                showListener, hideListener, closeListener);
        tvFontSize = (TextView) contentView.findViewById(R.id.tvFontSize);
        sbBrightness = (SeekBar) contentView.findViewById(R.id.sbBrightness);
        tvAutoBrightness = contentView.findViewById(R.id.tvAutoBrightness);
        // The array position is the style number, so the row at index 2 reports style 2.
        for (int i = 0; i < BG_VIEW_IDS.length; i++) {
            final int bgStyle = i;
            contentView.findViewById(BG_VIEW_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setBgStyle(bgStyle);
                    // setCallback must have been called before any background row is tapped, as
                    // callback is read here without a check.
                    callback.checkedBgStyle(bgStyle);
                }
            });
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        setClickListener(listener, R.id.btn_font_reduce, R.id.btn_font_increase, R.id.ib_more_font, R.id.btn_font,
                R.id.btnPageSlide, R.id.btnPageAlpha, R.id.btnPageNothing, R.id.tv_auto_reaad, R.id.tv_setting);
    }

    /**
     * Listens to the brightness slider (0..255).
     */
    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        sbBrightness.setOnSeekBarChangeListener(listener);
    }

    public void setAutoBrightness(boolean autoBrightness) {
        this.autoBrightness = autoBrightness;
        tvAutoBrightness.setSelected(autoBrightness);
    }

    public void setFontSize(int fontSize) {
        tvFontSize.setText(String.valueOf(fontSize));
    }

    /**
     * Marks the button of turn type 1 (slide), 2 (fade) or 3 (none).
     */
    public void setTurnType(int turnType) {
        // A turn type other than 1, 2 or 3 leaves no button selected.
        contentView.findViewById(R.id.btnPageSlide).setSelected(turnType == 1);
        contentView.findViewById(R.id.btnPageAlpha).setSelected(turnType == 2);
        contentView.findViewById(R.id.btnPageNothing).setSelected(turnType == 3);
    }

    /**
     * Only the row whose index equals bgStyle gets the check mark and every other row is cleared;
     * a style outside 0..3 clears all four.
     */
    private void setBgStyle(int bgStyle) {
        for (int i = 0; i < BG_VIEW_IDS.length; i++) {
            ((TextView) contentView.findViewById(BG_VIEW_IDS[i])).setText(i == bgStyle ? "√" : "");
        }
    }

    /**
     * Every view takes the given values before show(), so the popup never appears with the
     * previous state; if it is already showing, the views still update and show() does nothing.
     */
    public void show(int fontSize, int bgStyle, int pageStartWord, int brightness, boolean autoBrightness, int turnType) {
        this.pageStartWord = pageStartWord;
        setFontSize(fontSize);
        setBgStyle(bgStyle);
        // Android reports this change to the slider listener with fromUser false, which lets the
        // listener tell it from a drag.
        sbBrightness.setProgress(brightness);
        setAutoBrightness(autoBrightness);
        setTurnType(turnType);
        show();
    }
}

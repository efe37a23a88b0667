/*
 * Turns a list of announcement beans into one scrolling line of text on a button. setMdata stores
 * the list, and startMarquee joins its titles into the text and selects the button so the marquee
 * runs. The constructor fixes the single-line, endlessly repeating marquee setup once.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorrezo.reader.api.response.AppConfResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The announcement bar: one line with the announcements' titles running across it.
 */
public class MarqueeButton extends Button {

    /**
     * Starts as an empty list, so startMarquee called before setMdata shows blank text.
     */
    private List<AppConfResponse.AnnouncementBean> mdata = new ArrayList<>();

    public MarqueeButton(Context context) {
        this(context, null);
    }

    public MarqueeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee repeat without end.
        setMarqueeRepeatLimit(-1);
    }

    public void setMdata(List<AppConfResponse.AnnouncementBean> mdata) {
        this.mdata = mdata;
    }

    /** Shows the titles one after another and starts them running. */
    public void startMarquee() {
        StringBuilder text = new StringBuilder();
        for (AppConfResponse.AnnouncementBean bean : mdata) {
            // The eight-space gap goes only between titles, so titles A and B become "A        B"
            // with no leading gap.
            if (text.length() > 0) {
                text.append("        ");
            }
            text.append(bean.getTitle());
        }
        setText(text);
        // A marquee scrolls only while the view is selected or focused, so this is what starts it
        // running.
        setSelected(true);
    }
}

/*
 * List adapter that shows bookmarks, one row per Bookmark, in a row layout the caller supplies.
 * getView reuses a recycled row when one is offered and fills in the title, the age and the page
 * text. It tints all three with the colour for the reader's current theme index from ReadSettings.
 * Row ids are simply positions.
 */
package com.dorrezo.reader.ui.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kong.app.book.R;
import com.dorrezo.reader.db.Bookmark;
import com.dorrezo.reader.service.ReadSettings;
import com.dorrezo.reader.utils.TimeUtils;

import java.util.List;

/**
 * The catalogue's bookmarks: chapter title, when it was made, and the start of its page, in the
 * colour of the reader theme.
 */
public class BookmarkListAdapter extends BaseAdapter {

    /**
     * One colour per reader theme, indexed by ReadSettings' theme index, which must stay within
     * 0..4.
     */
    private static final int[] TEXT_COLORS = {R.color.cata_back1, R.color.cata_back2, R.color.cata_back3,
            R.color.cata_back4, R.color.cata_back5};

    private final Context context;
    private final List<Bookmark> bookmarks;
    /**
     * The layout must contain tvMarkTitle, tvMarkTime and tvMarkText, because getView casts each
     * of them to TextView.
     */
    private final int layoutRes;

    public BookmarkListAdapter(Context context, List<Bookmark> bookmarks, int layoutRes) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        return bookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when there is no recycled row. attachToRoot is false so the ListView adds
        // the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        Bookmark bookmark = bookmarks.get(position);
        // The theme is read on every getView call, so rows drawn after a theme change pick up the
        // new colour.
        int color = context.getResources().getColor(TEXT_COLORS[ReadSettings.getInstance().getThemeIndex()]);
        TextView titleView = (TextView) convertView.findViewById(R.id.tvMarkTitle);
        TextView timeView = (TextView) convertView.findViewById(R.id.tvMarkTime);
        TextView textView = (TextView) convertView.findViewById(R.id.tvMarkText);
        titleView.setText(bookmark.getChapterTitle());
        // Both times are turned from milliseconds into seconds before TimeUtils formats the span
        // from creation to now. For example, a bookmark made 90,000 ms ago gives a 90-second span.
        timeView.setText(TimeUtils.formatTimeSpan(bookmark.getCreateTime() / 1000, System.currentTimeMillis() / 1000));
        textView.setText(bookmark.getPageText());
        titleView.setTextColor(color);
        timeView.setTextColor(color);
        textView.setTextColor(color);
        return convertView;
    }
}

/*
 * List adapter for the catalogue's chapter rows, where the row at position i stands for chapter
 * number i + 1. A row's title and type label share one colour, chosen in this order: the current
 * chapter's, one for a chapter ChapterCache already holds for this book, or the default. The
 * colour arrays are indexed by the theme set through setThemeIndex. The type label appears only
 * for free chapters, and the type icon is hidden on new rows.
 */
package com.dorrezo.reader.ui.catalog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kong.app.book.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.ui.read.ChapterCache;

import java.util.List;

/**
 * The catalogue's chapters; row i is chapter i + 1. The chapter being read, downloaded chapters
 * and the others have their own colours in each reader theme; free chapters say so.
 */
public class ChapterListAdapter extends BaseAdapter {

    private static final int[] SELECTED_COLORS = {R.color.catalog_bg1_selected, R.color.catalog_bg2_selected,
            R.color.catalog_bg3_selected, R.color.catalog_bg4_selected, R.color.catalog_bg5_selected};
    private static final int[] DOWNLOADED_COLORS = {R.color.catalog_bg1_downloaded, R.color.catalog_bg2_downloaded,
            R.color.catalog_bg3_downloaded, R.color.catalog_bg4_downloaded, R.color.catalog_bg5_downloaded};
    private static final int[] UN_DOWNLOADED_COLORS = {R.color.catalog_bg1_un_downloaded,
            R.color.catalog_bg2_un_downloaded, R.color.catalog_bg3_un_downloaded, R.color.catalog_bg4_un_downloaded,
            R.color.catalog_bg5_un_downloaded};

    private final Context context;
    private final List<ChapterResponse> chapters;
    private final int layoutRes;
    /**
     * The 1-based number of the chapter being read, compared with position + 1.
     */
    private final int currentChapter;
    private final String bookId;
    /**
     * Stays 0 until setThemeIndex is called. It must stay within the five entries of each colour
     * array.
     */
    private int themeIndex;

    public ChapterListAdapter(Context context, List<ChapterResponse> chapters, int layoutRes, int currentChapter,
                              String bookId) {
        this.context = context;
        this.chapters = chapters;
        this.layoutRes = layoutRes;
        this.currentChapter = currentChapter;
        this.bookId = bookId;
    }

    /**
     * The reader theme 0..4 (4 is night).
     */
    public void setThemeIndex(int themeIndex) {
        // Does not redraw anything itself; only rows drawn after this call use the new theme.
        this.themeIndex = themeIndex;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            // Hidden only when a row is first inflated; recycled rows keep that state.
            convertView.findViewById(R.id.ivCatalogueType).setVisibility(View.GONE);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.tvCatalogueName);
        TextView typeView = (TextView) convertView.findViewById(R.id.tvCatalogueType);
        ChapterResponse chapter = chapters.get(position);
        int chap = position + 1;
        int color;
        if (chap == currentChapter) {
            color = SELECTED_COLORS[themeIndex];
        } else if (ChapterCache.getInstance().isChapterCached(bookId, String.valueOf(chap))) {
            color = DOWNLOADED_COLORS[themeIndex];
        } else {
            color = UN_DOWNLOADED_COLORS[themeIndex];
        }
        titleView.setText(chapter.getTitle());
        titleView.setTextColor(context.getResources().getColor(color));
        typeView.setTextColor(context.getResources().getColor(color));
        // Free means the price is null, empty or exactly "0"; any other text, such as "0.00",
        // counts as paid.
        boolean free = TextUtils.isEmpty(chapter.getPrice()) || "0".equals(chapter.getPrice());
        // INVISIBLE rather than GONE, so paid rows keep the label's space in the layout.
        typeView.setVisibility(free ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}

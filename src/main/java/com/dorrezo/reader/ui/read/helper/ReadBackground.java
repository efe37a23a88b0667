package com.dorrezo.reader.ui.read.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kong.app.book.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.db.Bookmark;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.read.popup.OnPopupCloseListener;
import com.dorrezo.reader.ui.read.popup.OnPopupHideListener;
import com.dorrezo.reader.ui.read.popup.OnPopupShowListener;
import com.dorrezo.reader.ui.read.popup.ReadPopup;
import com.dorrezo.reader.utils.UserSession;

import java.util.List;

/**
 * The reader's menu: a top bar (back, bookmark, more) and a bottom bar (chapter slider with a way
 * back to the chapter left, catalogue, night mode, display settings). A tap between the bars
 * hides it.
 */
public class ReadBackground extends ReadPopup {

    private final View topBar;
    private final View btnBookMark;
    private final View btnMore;
    private final View btnRevert;
    private final SeekBar sbChapter;
    private final TextView tvChapterTitle;
    private final TextView tvNight;

    private SeekBar.OnSeekBarChangeListener seekBarListener;

    private List<ChapterResponse> chapters;

    /** The chapter being read when the menu was shown. */
    private int chapIndex;

    /** The chapter being read when the slider was last moved. */
    private int revertChapIndex;

    public ReadBackground(Context context, OnPopupShowListener showListener, OnPopupHideListener hideListener,
                          OnPopupCloseListener closeListener) {
        super(context, R.layout.popup_read_menu, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP,
                showListener, hideListener, closeListener);
        topBar = contentView.findViewById(R.id.llMenuTop);
        btnBookMark = contentView.findViewById(R.id.btnBookMark);
        btnMore = contentView.findViewById(R.id.btnMore);
        btnRevert = contentView.findViewById(R.id.btn_revert);
        sbChapter = (SeekBar) contentView.findViewById(R.id.sbChapter);
        tvChapterTitle = (TextView) contentView.findViewById(R.id.tvChapterTitle);
        tvNight = (TextView) contentView.findViewById(R.id.tvNight);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        sbChapter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvChapterTitle.setText(ChapterCache.getInstance().getChapterTitle(progress, chapters));
                seekBarListener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                revertChapIndex = chapIndex;
                btnRevert.setVisibility(View.VISIBLE);
                seekBarListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarListener.onStopTrackingTouch(seekBar);
            }
        });
    }

    public void setClickListener(final View.OnClickListener listener) {
        setClickListener(listener, R.id.readpage_top_back, R.id.btnBookMark, R.id.btnMore,
                R.id.llCatalogue, R.id.llNight, R.id.llFont);
        btnRevert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnRevert.setVisibility(View.GONE);
                sbChapter.setProgress(revertChapIndex);
                listener.onClick(view);
            }
        });
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarListener = listener;
    }

    /**
     * Shows the menu for the chapter being read.
     *
     * @param showTop             whether the top bar shows
     * @param notCover            whether a page (not the cover) is shown, which can take a bookmark
     * @param notCoverAndNotLocal whether the more menu applies (a page of a book from the store)
     * @param chapterCount        the slider's end; 0 is the cover
     * @param night               whether night mode is on
     */
    public void show(boolean showTop, boolean notCover, boolean notCoverAndNotLocal, int chapIndex, int chapterCount,
                     String title, List<ChapterResponse> chapters, boolean night) {
        this.chapIndex = chapIndex;
        this.chapters = chapters;
        topBar.setVisibility(showTop ? View.VISIBLE : View.GONE);
        btnBookMark.setVisibility(notCover ? View.VISIBLE : View.GONE);
        btnMore.setVisibility(notCoverAndNotLocal ? View.VISIBLE : View.GONE);
        sbChapter.setMax(chapterCount);
        sbChapter.setProgress(chapIndex);
        tvChapterTitle.setText(title);
        setNightMode(night);
        if (notCover) {
            refreshBookmark();
        }
        show();
    }

    /**
     * Puts the slider back on the chapter being read.
     */
    public void revertProgress() {
        sbChapter.setProgress(chapIndex);
    }

    /**
     * The chapter that was being read before the slider moved.
     */
    public int getRevertChapIndex() {
        return revertChapIndex;
    }

    /**
     * Back to the state of the chapter being read: the slider on it, no way back offered.
     */
    public void restoreMenu() {
        revertProgress();
        btnRevert.setVisibility(View.GONE);
    }

    public void setNightMode(boolean night) {
        tvNight.setText(night ? "日间" : "夜间");
    }

    /**
     * Marks the bookmark button when the reader's page has a bookmark.
     */
    public void refreshBookmark() {
        ReadPageActivity reader = (ReadPageActivity) context;
        String bookId = reader.book.getBookId();
        int startWord = ChapterCache.getInstance().getStartWord(bookId, reader.chapIndex, reader.pageNum);
        int endWord = ChapterCache.getInstance().getStartWord(bookId, reader.chapIndex, reader.pageNum + 1);
        boolean marked = Bookmark.matchPage(bookId, UserSession.getUserId(), String.valueOf(reader.chapIndex),
                startWord, endWord);
        btnBookMark.setSelected(marked);
    }
}

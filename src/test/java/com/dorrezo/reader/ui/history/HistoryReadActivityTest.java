/*
 * Logs in and stores three books fetched from the server, each with a reading record for the user.
 * The recently-read screen must list them in the order 1003, 1001, 1004. Tapping the first row
 * must start the reader on book 1003.
 */
package com.dorrezo.reader.ui.history;

import android.content.Intent;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.BookMapper;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.shelf.ShelfAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recently read, for a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryReadActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void listsTheBooksLastReadNewestFirstAndReadsOn() throws Exception {
        TestSupport.startApp();
        Long userId = Long.valueOf(TestSupport.logIn());
        for (String bookId : new String[]{"1001", "1003", "1004"}) {
            BookInfo.save(BookInfo.fromBookResponse(TestSupport.api().bookInfo(TestSupport.params("bookId", bookId))
                    .toBlocking().single().getData()));
        }
        // The books are saved in the order 1001, 1003, 1004, but the screen is expected to show
        // 1003, 1001, 1004. So the adapter orders the rows by the records, not by the order they
        // were saved.
        BookMapper.save(BookMapper.create("1001", userId, 1L, 0L, 3L, 0L, "5.0%", 200L, "UTF-8", 200L, "5.0%", "第一章"));
        BookMapper.save(BookMapper.create("1003", userId, 2L, 0L, 3L, 0L, "30.0%", 300L, "UTF-8", 300L, "30.0%", "第二章"));
        BookMapper.save(BookMapper.create("1004", userId, 1L, 0L, 3L, 0L, "1.0%", 100L, "UTF-8", 100L, "1.0%", "第一章"));

        HistoryReadActivity activity = TestSupport.open(HistoryReadActivity.class, null).get();
        assertEquals(3, activity.adapter.getItemCount());
        assertEquals("1003", activity.adapter.getBook(0).getBookId());
        assertEquals("1001", activity.adapter.getBook(1).getBookId());
        assertEquals("1004", activity.adapter.getBook(2).getBookId());
        // The holder is made and bound by hand rather than taken from the RecyclerView, so the
        // check doesn't depend on layout having placed any rows.
        ShelfAdapter.ViewHolder first = activity.adapter.inflateViewHolder(activity.mRecyclerView, 0);
        activity.adapter.bindItem(first, 0);
        // This name is book 1003's, which was fetched from the server above.
        assertEquals("南风知我意", first.tvName.getText().toString());

        first.rootView.performClick();
        // Robolectric records the intent without starting the reader, so the test checks the
        // intent's target class and its bookId extra.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadPageActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1003", reader.getStringExtra("bookId"));
    }
}

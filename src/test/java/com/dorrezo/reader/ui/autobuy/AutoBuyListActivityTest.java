/*
 * Logs in and pays for one chapter of each of three books through the API with autoBuy set. It
 * then opens the auto-buy list and checks that the screen shows all three books. Cancelling must
 * remove only the two rows that were tapped, both from the adapter and from the server's list.
 */
package com.dorrezo.reader.ui.autobuy;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.TestSupport;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dorrezo.reader.TestSupport.click;
import static com.dorrezo.reader.TestSupport.text;
import static com.dorrezo.reader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AutoBuyListActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void listsTheAutoBuyBooksAndCancelsExactlyTheChosenOnes() throws Exception {
        TestSupport.startApp();
        TestSupport.logIn();
        // Payments with autoBuy "1" put books 1002, 1004 and 1001, in that order, on the server's
        // auto-buy list before the screen loads it.
        for (String bookId : new String[]{"1002", "1004", "1001"}) {
            TestSupport.api().payOrder(TestSupport.params("bookId", bookId, "chapterIds", "1", "autoBuy", "1"))
                    .toBlocking().single();
        }

        final AutoBuyListActivity autoBuy = TestSupport.open(AutoBuyListActivity.class, null).get();
        final RecyclerView list = (RecyclerView) autoBuy.findViewById(R.id.rv_auto_buy_list);
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        assertEquals(View.GONE, autoBuy.findViewById(R.id.llError).getVisibility());
        // Row 0 holds the name of book 1002, the first one paid, so the list keeps the server's
        // order.
        assertEquals("星海拾光", text(list.getChildAt(0), R.id.tv_name));

        View cancel = autoBuy.findViewById(R.id.btn_cancel);
        // This first tap on cancel comes with no rows chosen; the assertion below checks that it
        // leaves the button in place for the rows chosen next.
        click(cancel);
        // Rows 0 and 1 are books 1002 and 1004. After the second cancel only 1001 should be left,
        // and the test checks this in the adapter and then on the server.
        click(list.getChildAt(0));
        click(list.getChildAt(1));
        assertEquals("a tap with nothing chosen leaves cancel for the rows chosen next", View.VISIBLE, cancel.getVisibility());
        click(cancel);
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("1001", ((AutoBuyListAdapter) list.getAdapter()).getBook(0).getBookId());
        List<BookResponse> left = TestSupport.api().autoBuyList().toBlocking().single().getData();
        assertEquals(1, left.size());
        assertEquals("1001", left.get(0).getBookId());
    }
}

package com.dorrezo.reader.ui.autobuy;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.ui.profile.ProfileTestSupport;
import com.kong.app.book.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import static com.dorrezo.reader.ui.profile.ProfileTestSupport.click;
import static com.dorrezo.reader.ui.profile.ProfileTestSupport.text;
import static com.dorrezo.reader.ui.profile.ProfileTestSupport.until;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AutoBuyListActivityTest {

    @Test
    public void listsTheAutoBuyBooksAndCancelsExactlyTheChosenOnes() throws Exception {
        ProfileTestSupport.startServer();
        ProfileTestSupport.loginDeviceUser();
        for (String bookId : new String[]{"1002", "1004", "1001"}) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("bookId", bookId);
            params.put("chapterIds", "1");
            params.put("autoBuy", "1");
            ProfileTestSupport.api().payOrder(params).toBlocking().single();
        }

        final AutoBuyListActivity autoBuy = Robolectric.buildActivity(AutoBuyListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) autoBuy.findViewById(R.id.rv_auto_buy_list);
        until(new ProfileTestSupport.Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        assertEquals(View.GONE, autoBuy.findViewById(R.id.llError).getVisibility());
        assertEquals("星海拾光", text(list.getChildAt(0), R.id.tv_name));

        click(list.getChildAt(0));
        click(list.getChildAt(1));
        click(autoBuy.findViewById(R.id.btn_cancel));
        until(new ProfileTestSupport.Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("1001", ((AutoBuyListAdapter) list.getAdapter()).getBook(0).getBookId());
        List<BookResponse> left = ProfileTestSupport.api().autoBuyList().toBlocking().single().getData();
        assertEquals(1, left.size());
        assertEquals("1001", left.get(0).getBookId());
    }
}

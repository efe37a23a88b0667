/*
 * Logs a user in, fetches the message list from the stub server's app-config call and saves it for
 * that user. It then opens the message center and checks each row's title and relative time. Rows
 * of type "1" must open the web page screen with the message's target id as its URL; every other
 * row must start nothing.
 */
package com.dorrezo.reader.ui.msg;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorrezo.reader.model.MessageIdCodec;
import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity;
import com.dorrezo.reader.utils.TimeUtils;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dorrezo.reader.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void listsTheUsersMessagesAndOpensALinkMessage() throws Exception {
        TestSupport.startApp();
        String userId = TestSupport.logIn();
        List<MessageIdCodec> messages = TestSupport.api().appConf(TestSupport.params())
                .toBlocking().single().getData().getMessages();
        // Saved twice, so the row count check below also shows that a repeated save adds no rows.
        MessageIdCodec.saveMessages(userId, messages);
        MessageIdCodec.saveMessages(userId, messages);

        MessageCenterActivity center = TestSupport.open(MessageCenterActivity.class, null).get();
        ListView list = (ListView) center.findViewById(R.id.lv_msg);
        assertEquals(messages.size(), list.getAdapter().getCount());
        // Holds the index of the last row of type "1"; a later row of that type overwrites it.
        int link = -1;
        for (int i = 0; i < messages.size(); i++) {
            MessageIdCodec message = messages.get(i);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(message.getTitle(), text(row, R.id.tvTitle));
            // The expected text uses the same formatter, fed the message time and the current time
            // in seconds, so it matches as long as the span's text does not change between the two
            // calls.
            assertEquals(TimeUtils.formatTimeSpan(message.getTime(), System.currentTimeMillis() / 1000), text(row, R.id.tvTime));
            if ("1".equals(message.getType())) {
                link = i;
            } else {
                // Each non-link row is clicked and must start no activity.
                list.performItemClick(row, i, i);
                assertNull(shadowOf(center).getNextStartedActivity());
            }
        }
        // A null view is passed, so the activity must handle this click by its position.
        list.performItemClick(null, link, link);
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(BookStoreWebPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(messages.get(link).getTargetId(), intent.getStringExtra("URL"));
    }
}

/*
 * Covers the feedback screen in two tests. The first checks the common questions, read from string
 * resources, and the answer screen that one of them opens. It also checks the suspend flag the app
 * sets while its activities are stopped, and the title bar's back button. The second checks
 * sending feedback: blank text is rejected, and a valid text shows up on the screen and on the
 * server. It then opens the screen twice more to check that the list is shown again on later
 * visits, even after the token is cleared.
 */
package com.dorrezo.reader.ui.feedback;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorrezo.reader.api.response.FeedBackResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.utils.TokenManager;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.dorrezo.reader.TestSupport.click;
import static com.dorrezo.reader.TestSupport.text;
import static com.dorrezo.reader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyFeedbackActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void showsTheCommonQuestionsAndTheChosenOnesAnswer() throws Exception {
        TestSupport.startApp();
        TestSupport.logIn();
        ActivityController<ActivityMyFeedbackActivity> feedbackController = TestSupport.open(ActivityMyFeedbackActivity.class, null);
        ActivityMyFeedbackActivity feedback = feedbackController.get();
        ListView questions = (ListView) feedback.findViewById(R.id.normal_qa_ListView);
        // The row count and texts come from the string array nomal_qa. Its first item is a format
        // string, which gets the app name filled in.
        String[] items = feedback.getResources().getStringArray(R.array.nomal_qa);
        assertEquals(items.length, questions.getAdapter().getCount());
        assertEquals(String.format(items[0], feedback.getString(R.string.app_name)),
                text(questions.getAdapter().getView(0, null, questions), R.id.tvName));
        // Position 3 with id 3 chooses the fourth question. Robolectric only records the intent
        // the activity starts, so the test reads that intent from the shadow and opens the answer
        // screen itself.
        questions.performItemClick(null, 3, 3);
        Intent intent = shadowOf(feedback).getNextStartedActivity();
        ActivityController<FeedbackNormalInfoActivity> controller = TestSupport.open(FeedbackNormalInfoActivity.class, intent);
        FeedbackNormalInfoActivity info = controller.get();
        // The answer screen shows the question and the answer at the same index, 3, of nomal_qa
        // and nomal_as.
        assertEquals(items[3], text(info.getWindow().getDecorView(), R.id.normal_qa_e));
        assertEquals(info.getResources().getStringArray(R.array.nomal_as)[3], text(info.getWindow().getDecorView(), R.id.normal_as_e));

        // Leaving the app marks it suspended, so that coming back starts a new session.
        feedbackController.pause().stop();
        // Both opened activities are paused and stopped before the flag is checked; restarting and
        // resuming just one of them must clear it.
        controller.pause().stop();
        assertTrue(App.isSuspend);
        controller.restart().resume();
        assertFalse(App.isSuspend);

        // The title bar's back button slides the screen away and finishes it.
        click(info.findViewById(R.id.ib_left_button));
        // Half a second of clock is let through so the slide-out can end before the finishing
        // state is read.
        TestSupport.idleFor(500);
        assertTrue(info.isFinishing());
    }

    @Test
    public void sendsFeedbackAndKeepsTheServersListForTheNextVisit() throws Exception {
        TestSupport.startApp();
        TestSupport.logIn();
        ActivityMyFeedbackActivity first = TestSupport.open(ActivityMyFeedbackActivity.class, null).get();
        click(first.findViewById(R.id.my_qa));
        EditText input = (EditText) first.findViewById(R.id.my_qa_et1);
        // Text of two spaces counts as empty: the send gives the toast and adds no rows, so the
        // input is judged after trimming.
        input.setText("  ");
        click(first.findViewById(R.id.my_qa_btn));
        assertEquals("请输入要反馈的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, suggestions(first).getChildCount());
        input.setText("书架同步太慢");
        click(first.findViewById(R.id.my_qa_btn));
        // A valid send adds two rows at once, the question and a reply row, before the server is
        // asked anything.
        assertEquals(2, suggestions(first).getChildCount());
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                // Each time the condition runs, it asks the server for the feedback list from
                // lastId 0. It holds once that list has exactly one entry, the text just sent.
                List<FeedBackResponse> list = TestSupport.api().feedbackList(TestSupport.params("lastId", "0"))
                        .toBlocking().single().getData();
                return list.size() == 1 && "书架同步太慢".equals(list.get(0).getContent());
            }
        });

        // A fresh screen fills its list from the server, so the test waits until two rows are
        // there.
        final ActivityMyFeedbackActivity second = TestSupport.open(ActivityMyFeedbackActivity.class, null).get();
        waitUntil(new TestSupport.Condition() {
            @Override
            public boolean met() {
                return suggestions(second).getChildCount() == 2;
            }
        });
        assertListed(second);

        // After the token is cleared, the third visit can't load the list as a logged-in user. It
        // must still show the same two rows, kept from the visit before.
        TokenManager.saveToken("");
        ActivityMyFeedbackActivity third = TestSupport.open(ActivityMyFeedbackActivity.class, null).get();
        assertListed(third);
    }

    private static LinearLayout suggestions(ActivityMyFeedbackActivity feedback) {
        return (LinearLayout) feedback.findViewById(R.id.my_suggest_l);
    }

    /**
     * Each sent item takes two rows: first the question text, then the reply text, checked in that
     * order.
     */
    private static void assertListed(ActivityMyFeedbackActivity feedback) {
        LinearLayout rows = suggestions(feedback);
        assertEquals(2, rows.getChildCount());
        assertEquals("书架同步太慢", text(rows.getChildAt(0), R.id.normal_qa_e));
        assertEquals("您好，该问题正在处理中，请耐心等待回复。", text(rows.getChildAt(1), R.id.normal_as_e));
    }
}

package com.dorrezo.reader.ui.feedback;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.dorrezo.reader.app.App;
import com.kong.app.book.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackNormalInfoActivityTest {

    private ActivityController<FeedbackNormalInfoActivity> controller;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackNormalInfoActivity.class);
        intent.putExtra("index", 2);
        controller = Robolectric.buildActivity(FeedbackNormalInfoActivity.class, intent).setup();
    }

    @Test
    public void showsTheChosenQuestionAndClosesBySwipe() {
        FeedbackNormalInfoActivity activity = controller.get();
        String[] questions = activity.getResources().getStringArray(R.array.nomal_qa);
        String[] answers = activity.getResources().getStringArray(R.array.nomal_as);
        assertEquals(questions[2], ((EditText) activity.findViewById(R.id.normal_qa_e)).getText().toString());
        assertEquals(answers[2], ((EditText) activity.findViewById(R.id.normal_as_e)).getText().toString());

        activity.ibLeftButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goingToTheBackgroundMarksTheAppSuspended() {
        assertFalse(App.isSuspend);
        controller.pause().stop();
        assertTrue(App.isSuspend);
        controller.restart().resume();
        assertFalse(App.isSuspend);
    }
}

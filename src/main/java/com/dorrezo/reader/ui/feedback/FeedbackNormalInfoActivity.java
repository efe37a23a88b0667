/*
 * Shows a single common question and its answer, chosen by the "index" extra from the nomal_qa and
 * nomal_as string arrays. The left avatar is the logged-in user's picture, or the launcher icon if
 * nobody is logged in. Entry 0 of both arrays is formatted with the app name, as the list adapter
 * in ActivityMyFeedbackActivity does.
 */
package com.dorrezo.reader.ui.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.utils.ImageLoader;
import com.dorrezo.reader.utils.UserSession;

public class FeedbackNormalInfoActivity extends BaseCommonActivity {

  String[] questions;
  String[] answers;

  private int         selectedIndex;
  private ImageView headLeftIcon;
  private ImageView headRightIcon;
  private EditText  questionText;
  private EditText  answerText;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    setContentView(R.layout.activity_feedback_normal_info_layout);
    ButterKnife.bind(this);
    Intent intent = getIntent();
    // When the extra is missing, index 0 is used, which shows the first question.
    selectedIndex = intent.getIntExtra("index", 0);
    initViews();
    loadQa();
  }


  private void initViews() {
    headLeftIcon = (ImageView) findViewById(R.id.head_left_icon);
    headRightIcon = (ImageView) findViewById(R.id.head_right_icon);
    questionText = (EditText) findViewById(R.id.normal_qa_e);
    answerText = (EditText) findViewById(R.id.normal_as_e);
    tvLeftTitle.setText("常见问题");
    ibLeftButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        scrollToFinishActivity();
      }
    });
  }

  @Override public void onBackPressed() {
    scrollToFinishActivity();
  }

  /**
   * Questions and answers are matched by the same index, so nomal_as needs an entry at every
   * position that nomal_qa has.
   */
  private void loadQa() {

    questions = getResources().getStringArray(R.array.nomal_qa);
    answers = getResources().getStringArray(R.array.nomal_as);

    // The user avatar is loaded only when UserSession reports a login; otherwise the launcher icon
    // stands in on the left.
    if (UserSession.isLoggedIn(context)) {
      ImageLoader.loadUrl(this, UserSession.getUser().getAvatarUrl(), headLeftIcon, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
    } else {
      ImageLoader.loadResource(this, R.mipmap.ic_launcher, headLeftIcon);
    }
    ImageLoader.loadResource(this, R.mipmap.ic_launcher, headRightIcon);

    // Index 0 formats both strings with app_name, matching the list row; other indexes show the
    // array text exactly as written.
    if (selectedIndex == 0) {
      questionText.setText(String.format(questions[0], getResources().getString(R.string.app_name)));
      answerText.setText(String.format(answers[0], getResources().getString(R.string.app_name)));
    } else {
      questionText.setText(questions[selectedIndex]);
      answerText.setText(answers[selectedIndex]);
    }

  }

  @Override public String getPageName() {
    return "常见问题";
  }
}

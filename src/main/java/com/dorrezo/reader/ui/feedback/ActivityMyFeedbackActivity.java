/*
 * Shows a feedback screen with two tabs: a list of common questions and the user's own feedback
 * thread. onCreate binds the views, then initContent draws any per-user cached feedback as
 * question and reply pairs and asks FeedbackPresenter for the list, passing the id of the last
 * cached entry. The presenter answers through feedbackListSuccess, which rebuilds the thread from
 * the returned list and rewrites the cache file. Submitting text first appends a local pair with a
 * fixed acknowledgement and then hands the text to the presenter. Tapping a common question opens
 * FeedbackNormalInfoActivity with the tapped position.
 */
package com.dorrezo.reader.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kong.app.book.R;
import com.dorrezo.reader.api.response.FeedBackResponse;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.ImageLoader;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class ActivityMyFeedbackActivity extends BaseCommonActivity implements View.OnClickListener {
  /**
   * Id of the last entry in feedbacks, kept as a string and sent to presenter.loadFeedbackList; it
   * stays "0" when there is nothing cached.
   */
  String       lastFeedbackId = "0";
  Gson         gson;
  FeedbackPresenter presenter;
  private LinearLayout   normalQaLayout;
  private LinearLayout   myQaLayout;
  private LinearLayout   mySuggestLayout;
  private LinearLayout   myAnswerLayout;
  private RelativeLayout submitLayout;
  private TextView       normalQaTab;
  private TextView       myQaTab;
  private Button         submitButton;
  private EditText       myQaInput;
  private ScrollView     suggestScroll;
  private LinearLayout   defaultMyQaLayout;
  private TextView  answerText;
  private ImageView headRightIcon;
  private NormalQaAdapter normalQaAdapter;
  String[] normalQaItems;

  ListView normalQaList;

  /**
   * Holds the entries drawn by addFeedbackItem; this list, not the views, is what
   * feedbackListSuccess serializes to the cache file.
   */
  List<FeedBackResponse> feedbacks = new ArrayList<>();

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    setContentView(R.layout.activity_feedback);
    ButterKnife.bind(this);
    gson = new Gson();
    presenter = new FeedbackPresenter(this);
    initViews();
    initContent();
  }

  /**
   * Must run after initViews, because addFeedbackItem and showDefaultState use views found there.
   * On a null or empty cache only the placeholder is shown, and lastFeedbackId keeps "0".
   */
  private void initContent() {
    List<FeedBackResponse> answers = readCachedFeedbacks();
    if (answers == null || answers.isEmpty()) {
      defaultMyQaLayout.setVisibility(View.VISIBLE);
      showDefaultState();
    } else {
      feedbacks.addAll(answers);
      // The last element in cache order gives the id; for cached ids 3, 7 and 12 this becomes
      // "12".
      lastFeedbackId = "" + answers.get(answers.size() - 1).getId();
      for (FeedBackResponse answer : answers) {
        addFeedbackItem(answer);
      }
    }

    normalQaItems = getResources().getStringArray(R.array.nomal_qa);
    // This early return also skips presenter.loadFeedbackList, so with no common questions no
    // feedback list is requested from the presenter.
    if (normalQaItems == null || normalQaItems.length == 0) {
      return;
    }
    normalQaAdapter = new NormalQaAdapter(ActivityMyFeedbackActivity.this);
    normalQaList = (ListView) findViewById(R.id.normal_qa_ListView);
    normalQaList.setAdapter(normalQaAdapter);
    normalQaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, FeedbackNormalInfoActivity.class);
        // FeedbackNormalInfoActivity reads the same nomal_qa array, so a list position maps
        // directly to its question and answer index.
        intent.putExtra("index", position);
        startActivity(intent);
      }
    });
    presenter.loadFeedbackList(lastFeedbackId);
  }

  private void showDefaultState() {
    // The placeholder shows the launcher icon and a fixed line of text when the user has no
    // feedback.
    ImageLoader.loadResource(this, R.mipmap.ic_launcher, headRightIcon);
    answerText.setText("您的反馈是我们进步的动力");
  }

  /**
   * Appends two inflated rows to mySuggestLayout: the question beside the current user's avatar,
   * then the reply beside the launcher icon. Each call also hides the placeholder. A missing or
   * empty reply shows a "still processing" message instead.
   */
  private void addFeedbackItem(FeedBackResponse answer) {
    defaultMyQaLayout.setVisibility(View.GONE);
    View suggest = LayoutInflater.from(context).inflate(R.layout.feedback_suggest_item_layout, null);
    EditText qestionText = (EditText) suggest.findViewById(R.id.normal_qa_e);
    ImageView headLeftIcon = (ImageView) suggest.findViewById(R.id.head_left_icon);
    ImageLoader.loadUrl(this, UserSession.getUser().getAvatarUrl(), headLeftIcon, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
    qestionText.setText(answer.getContent());
    mySuggestLayout.addView(suggest);
    View answerDetail = LayoutInflater.from(context).inflate(R.layout.feedback_answer_item_layout, null);
    TextView replyText = (TextView) answerDetail.findViewById(R.id.normal_as_e);
    ImageLoader.loadResource(this, R.mipmap.ic_launcher, (ImageView) answerDetail.findViewById(R.id.head_right_icon));
    if (TextUtils.isEmpty(answer.getReply())) {
      replyText.setText("您好，该问题正在处理中，请耐心等待回复。");
    } else {
      replyText.setText(answer.getReply());
    }
    mySuggestLayout.addView(answerDetail);
  }

  /**
   * Returns null when the cache file does not exist. The path, base path plus user id plus
   * "myAnswer.json", is built the same way in feedbackListSuccess, so both must change together or
   * the cache will not be found.
   */
  private List<FeedBackResponse> readCachedFeedbacks() {
    List<FeedBackResponse> answers = null;

    String path = StoragePaths.basePath + UserSession.getUserId() + "myAnswer.json";

    File file = new File(path);
    if (file.exists()) {
      String str = FileUtils.readFile(file);
      answers = gson.fromJson(str, new TypeToken<List<FeedBackResponse>>() {
      }.getType());
    }

    return answers;
  }

  //初始化View
  private void initViews() {
    // Looks up the views by hand after ButterKnife.bind. The starting look set below matches the
    // normal_qa branch of onClick, with common questions selected and the submit bar hidden.
    normalQaLayout = (LinearLayout) findViewById(R.id.normal_qa_list);
    myQaLayout = (LinearLayout) findViewById(R.id.my_qa_list);
    mySuggestLayout = (LinearLayout) findViewById(R.id.my_suggest_l);
    myAnswerLayout = (LinearLayout) findViewById(R.id.my_answer_l);
    submitLayout = (RelativeLayout) findViewById(R.id.my_qa_submit);
    normalQaTab = (TextView) findViewById(R.id.normal_qa);
    myQaTab = (TextView) findViewById(R.id.my_qa);
    myQaInput = (EditText) findViewById(R.id.my_qa_et1);
    submitButton = (Button) findViewById(R.id.my_qa_btn);
    suggestScroll = (ScrollView) findViewById(R.id.suggest_scroll);
    defaultMyQaLayout = (LinearLayout) findViewById(R.id.default_my_qa_l);
    answerText = (TextView) findViewById(R.id.normal_as_e);
    headRightIcon = (ImageView) findViewById(R.id.head_right_icon);
    normalQaTab.setOnClickListener(this);
    myQaTab.setOnClickListener(this);
    submitButton.setOnClickListener(this);
    tvLeftTitle.setText("意见反馈");
    ibLeftButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        scrollToFinishActivity();
      }
    });

    normalQaTab.setBackgroundResource(R.drawable.feed_bg_left_select_corner);
    myQaTab.setBackgroundResource(R.drawable.feed_bg_right_default_corner);
    normalQaLayout.setVisibility(View.VISIBLE);
    myQaLayout.setVisibility(View.GONE);
    submitLayout.setVisibility(View.GONE);

    normalQaTab.setTextColor(getResources().getColor(android.R.color.white));
    myQaTab.setTextColor(getResources().getColor(R.color.color7E7E7E));
  }

  @Override public void onBackPressed() {
    scrollToFinishActivity();
  }

  /**
   * A null or empty result returns at once, so the thread drawn from the cache stays as it is.
   * Otherwise every row is removed and redrawn from the list. Rows added locally by
   * addFeedBackSuccess are therefore replaced by whatever the presenter returns.
   */
  public void feedbackListSuccess(List<FeedBackResponse> list) {
    if (list == null || list.isEmpty()) {
      return;
    }
    mySuggestLayout.removeAllViews();
    feedbacks.clear();
    feedbacks.addAll(list);
    if (feedbacks != null && !feedbacks.isEmpty()) {
      lastFeedbackId = "" + feedbacks.get(feedbacks.size() - 1).getId();
      for (FeedBackResponse answer : list) {
        addFeedbackItem(answer);
      }
    }
    // The whole list is written back to the per-user cache, so the next onCreate can draw it and
    // send its last id.
    String json = gson.toJson(feedbacks);
    String path = StoragePaths.basePath + UserSession.getUserId() + "myAnswer.json";
    File file = new File(path);
    // The old file is deleted before FileUtils.writeFile writes the new JSON.
    if (file.exists()) {
      file.delete();
    }
    FileUtils.writeFile(file, json);
  }

  public void feedbackListError() {

  }

  public void feedbackError() {
    ToastUtil.getInstance().show("反馈失败");
  }

  /**
   * Appends a question row and a fixed acknowledgement row. onClick calls it before
   * presenter.submitFeedback, so the pair appears without waiting for the presenter. It does not
   * touch feedbacks or the cache.
   */
  public void addFeedBackSuccess(String content) {
    defaultMyQaLayout.setVisibility(View.GONE);
    View suggest = LayoutInflater.from(context).inflate(R.layout.feedback_suggest_item_layout, null);
    EditText qestionText = (EditText) suggest.findViewById(R.id.normal_qa_e);
    ImageView headLeftIcon = (ImageView) suggest.findViewById(R.id.head_left_icon);
    ImageLoader.loadUrl(this, UserSession.getUser().getAvatarUrl(), headLeftIcon, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
    qestionText.setText(content);
    mySuggestLayout.addView(suggest);
    View answerDetail = LayoutInflater.from(context).inflate(R.layout.feedback_answer_item_layout, null);
    TextView replyText = (TextView) answerDetail.findViewById(R.id.normal_as_e);
    ImageLoader.loadResource(this, R.mipmap.ic_launcher, (ImageView) answerDetail.findViewById(R.id.head_right_icon));
    replyText.setText("感谢您的建议，请您不要着急，客服已经收到您的反馈，给您带来的不便还请您谅解。");
    mySuggestLayout.addView(answerDetail);
  }

  public void feedbackSuccess(String result) {

  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.normal_qa:
        // Tab switch: the selected tab gets the "select" corner drawable and white text, the other
        // gets the default drawable and grey text. The submit bar is visible only on the
        // my-feedback tab.
        normalQaTab.setBackgroundResource(R.drawable.feed_bg_left_select_corner);
        myQaTab.setBackgroundResource(R.drawable.feed_bg_right_default_corner);
        normalQaLayout.setVisibility(View.VISIBLE);
        myQaLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.GONE);

        normalQaTab.setTextColor(getResources().getColor(android.R.color.white));
        myQaTab.setTextColor(getResources().getColor(R.color.color7E7E7E));
        break;
      case R.id.my_qa:
        normalQaTab.setBackgroundResource(R.drawable.feed_bg_left_default_corner);
        myQaTab.setBackgroundResource(R.drawable.feed_bg_right_select_corner);
        normalQaLayout.setVisibility(View.GONE);
        myQaLayout.setVisibility(View.VISIBLE);
        submitLayout.setVisibility(View.VISIBLE);
        myQaTab.setTextColor(getResources().getColor(android.R.color.white));
        normalQaTab.setTextColor(getResources().getColor(R.color.color7E7E7E));
        break;
      case R.id.my_qa_btn:
        // Trimming is used only to reject blank input; the untrimmed text is what gets shown and
        // submitted.
        if (TextUtils.isEmpty(myQaInput.getText().toString().trim())) {
          ToastUtil.getInstance().show(context, "请输入要反馈的内容", Toast.LENGTH_SHORT);
        } else {
          // The text is read again for each call, so it must be read before the input is cleared
          // below.
          addFeedBackSuccess(myQaInput.getText().toString());
          presenter.submitFeedback(myQaInput.getText().toString(), AppUtils.getClientInfo());
          AppUtils.hideSoftInput(this);
          myQaInput.setText("");
          // Scrolls the thread container back to its top after a submission.
          suggestScroll.scrollTo(0, 0);
        }
        break;
    }
  }

  @Override public String getPageName() {
    return "我的反馈";
  }

  /**
   * Serves the nomal_qa strings to the common-question ListView. getCount reads normalQaItems,
   * which initContent assigns before it creates this adapter.
   */
  private class NormalQaAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public NormalQaAdapter(Context context) {
      inflater = LayoutInflater.from(context);

    }

    @Override public int getCount() {
      return normalQaItems.length;
    }

    @Override public Object getItem(int i) {
      return normalQaItems[i];
    }

    @Override public long getItemId(int i) {
      return i;
    }

    @Override public View getView(int position, View itemView, ViewGroup parent) {
      View view = itemView;
      // Returns null when the array is empty.
      if (getCount() == 0) {
        return null;
      }

      ViewHolder holder = null;

      // Inflates a row only when the ListView passes no recycled view, and keeps the TextView in a
      // ViewHolder tag so recycled rows skip findViewById.
      if (view == null) {
        view = inflater.inflate(R.layout.item_normalqa, null);
        holder = new ViewHolder();
        holder.nameText = (TextView) view.findViewById(R.id.tvName);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }

      // Only item 0 is run through String.format with the app_name string; for example a "%s" in
      // that item is replaced by the app name. Every other item is shown exactly as written.
      if (!TextUtils.isEmpty(normalQaItems[position]) && position == 0) {
        holder.nameText.setText(String.format(normalQaItems[0], getResources().getString(R.string.app_name)));
      } else {
        holder.nameText.setText(normalQaItems[position]);
      }

      return view;
    }
  }

  private static class ViewHolder {
    private TextView nameText;
  }
}

/*
 * Launch screen that checks storage and permissions, sets up app-wide state, logs in and then
 * opens MainActivity. onCreate calls startApp directly, or permissionIsGrant calls it once both
 * phone and storage are granted. startApp reads shortcut and deep-link ids, schedules a 3-second
 * TIME_OUT, and either treats a stored session as logged in or asks LaunchPresenter to log in.
 * Login success and error both schedule navigation. Navigation waits so the screen stays up at
 * least two seconds after window attach, and it cancels the pending timeout.
 */
package com.dorrezo.reader.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.kong.app.book.R;
import com.dorrezo.analytics.PageAnalytics;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.common.BaseSwipeBackActivity;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.StatusBarUtil;
import com.dorrezo.reader.utils.UserSession;

import applog.session.core.LogHelper;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends BaseSwipeBackActivity
{
  public static final int PUT_INNER_BOOK_SUCCESS = 3;
  public static final int TIME_OUT = 5;
  private long startTime;
  Context context;
  Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      // Unknown messages return early; TIME_OUT falls out of the switch into presenter.onTimeout.
      switch (message.what)
      {
      default:
        return;
      case PUT_INNER_BOOK_SUCCESS:
        // keep the splash screen visible for at least two seconds
        long elapsed = System.currentTimeMillis() - startTime;
        Logger.getInstance().log(elapsed + "");
        if (elapsed > 2000L)
        {
          handler.post(navigateToMain);
          return;
        }
        // With elapsed 500 ms, navigation is posted after 1500 ms; with elapsed 2500 ms, it is
        // posted right away by the branch above.
        handler.postDelayed(navigateToMain, 2000L - elapsed);
        return;
      case TIME_OUT:
      }
      // This runs only if navigateToMain has not yet removed TIME_OUT. The presenter exists by
      // then because TIME_OUT is sent only after startApp creates it.
      presenter.onTimeout();
    }
  };

  @BindView(R.id.iv_splash)
  ImageView ivSplash;
  LaunchPresenter presenter;
  /**
   * Filled by parseLaunchIntent: either the shortcut id alone, or ids from a VIEW intent. The
   * others stay null.
   */
  String shortCutBookId;
  String bookDetailBookId;
  String launchBookId;
  String launchChapterIndex;
  Runnable navigateToMain = new Runnable()
  {
    @Override
    public void run()
    {
      Logger.getInstance().log("");
      handler.removeMessages(TIME_OUT);
      Intent intent = new Intent(context, MainActivity.class);
      // Null or empty ids become "", so MainActivity always receives a string for each key.
      intent.putExtra("shortCutBookId", TextUtils.isEmpty(shortCutBookId) ? "" : shortCutBookId);
      intent.putExtra("bookDetailBookId", TextUtils.isEmpty(bookDetailBookId) ? "" : bookDetailBookId);
      intent.putExtra("launchBookId", TextUtils.isEmpty(launchBookId) ? "" : launchBookId);
      intent.putExtra("launchChapterIndex", TextUtils.isEmpty(launchChapterIndex) ? "" : launchChapterIndex);
      // The push bundle is forwarded unchanged only when the launching intent carried one.
      if (getIntent().getBundleExtra("push_extra_bundle") != null)
        intent.putExtra("push_extra_bundle", getIntent().getBundleExtra("push_extra_bundle"));
      startActivity(intent);
      // Finishing removes the splash from the back stack.
      finish();
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    this.context = this;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    this.isNeedCheckSdcardPermission = false;
    setSwipeBackEnable(false);
    Fabric.with(new Fabric.Builder(this).kits(new Crashlytics()).debuggable(false).build());
    StatusBarUtil.setColor(this, 0);
    // Both early returns leave startApp unrun. For permissions, permissionIsGrant resumes the flow
    // after the user answers.
    if (!checkSdcard())
    {
      showSdcardAlertDialog();
      return;
    }
    if (!hasStoreAndPhonePermissions())
    {
      requestStoreAndPhonePermissions();
      return;
    }
    Logger.getInstance().log("权限已获得，doNext....");
    startApp();
  }

  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    this.startTime = System.currentTimeMillis();
  }

  @Override
  public void permissionIsGrant()
  {
    super.permissionIsGrant();
    Logger.getInstance().log("权限已请求，用户已做出选择");
    // If either permission is refused, startApp is not run from here and the splash stays open.
    if ((this.isPhone) && (this.isStorage))
      startApp();
  }

  private void startApp()
  {
    parseLaunchIntent();
    this.presenter = new LaunchPresenter(this);
    App.init();
    initAppState();
    initServices();
    initAnalytics();
    // ivSplash is bound only here, so it stays null until startApp runs.
    ButterKnife.bind(this);
    // Navigation through navigateToMain removes this message; otherwise it reaches
    // presenter.onTimeout.
    this.handler.sendEmptyMessageDelayed(TIME_OUT, 3000L);
    // A stored session skips the presenter's login and goes straight to the success path.
    if (UserSession.isLoggedIn(this.context))
    {
      autoLoginSuccess();
      return;
    }
    this.presenter.autoLogin();
  }

  private void initAnalytics()
  {
    PageAnalytics.enabled = true;
    PageAnalytics.init(this, "", "" + AppUtils.getChannel());
    PageAnalytics.setDebug(false);
  }

  private void initAppState()
  {
    AppUtils.initLaunchState();
    App.launchTime = (System.currentTimeMillis() / 1000L);
    App.isSuspend = false;
    LogHelper.getInstance().init();
  }

  private void initServices()
  {
    AppUtils.initServices();
  }

  private void parseLaunchIntent()
  {
    Intent intent = getIntent();
    if (intent != null)
    {
      // A shortcut id takes precedence; VIEW intents are read only without one. For path
      // /read?bookid=7&chapterindex=3, launchBookId is "7" and launchChapterIndex is "3". For
      // /book?bookid=7, bookDetailBookId is "7". Other paths set nothing, and an absent query
      // parameter leaves null.
      if (!TextUtils.isEmpty(intent.getStringExtra("shortCutBookId")))
      {
        this.shortCutBookId = intent.getStringExtra("shortCutBookId");
      }
      else if (Intent.ACTION_VIEW.equals(intent.getAction()))
      {
        Uri data = intent.getData();
        if (data != null)
        {
          Logger.getInstance().log("uri:" + data);
          String path = data.getPath();
          Logger.getInstance().log("path:" + path);
          if ("/read".equals(path))
          {
            this.launchBookId = data.getQueryParameter("bookid");
            this.launchChapterIndex = data.getQueryParameter("chapterindex");
          }
          else if ("/book".equals(path))
          {
            this.bookDetailBookId = data.getQueryParameter("bookid");
          }
        }
      }
    }
  }

  private void scheduleSplashEnd()
  {
    // doInBackground does no work, so this only moves the message send to onPostExecute on the
    // main thread after one background pass.
    new AsyncTask<Void, Void, Integer>()
    {
      @Override
      protected Integer doInBackground(Void... params)
      {
        return null;
      }

      @Override
      protected void onPostExecute(Integer result)
      {
        super.onPostExecute(result);
        handler.sendEmptyMessage(PUT_INNER_BOOK_SUCCESS);
      }
    }
    .execute();
  }

  /**
   * Runs FileUtils.onLoginSuccess before scheduling navigation.
   */
  public void autoLoginSuccess()
  {
    FileUtils.onLoginSuccess();
    scheduleSplashEnd();
  }

  /**
   * A failed login still goes on to the main screen.
   */
  public void autoLoginError()
  {
    scheduleSplashEnd();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Page analytics are reported with an empty page name.
    PageAnalytics.onPageResume(this, "");
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    PageAnalytics.onPagePause(this, "");
  }
}

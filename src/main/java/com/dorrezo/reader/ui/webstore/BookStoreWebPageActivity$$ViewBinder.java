/*
 * Binds the activity's layout views to its fields, sends clicks from seven of them to the
 * activity's onClick, and undoes all of this in unbind. bind returns an ActivityViewBinding. Its
 * constructor first lets the base binder bind the inherited views. It then looks up each required
 * view by id and casts it into the matching field on the target. For each clickable view it also
 * keeps the view in a private field and attaches a debouncing listener. unbind nulls the target's
 * fields and detaches those listeners through the kept views, so it dereferences them and cannot
 * run a second time.
 */
package com.dorrezo.reader.ui.webstore;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ProgressWebView;

public class BookStoreWebPageActivity$$ViewBinder<T extends com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The returned Unbinder is what the caller keeps so it can release the bindings later through
    // unbind.
    return new ActivityViewBinding<T>(target, finder, source);
  }

  protected static class ActivityViewBinding<T extends com.dorrezo.reader.ui.webstore.BookStoreWebPageActivity> extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
    /**
     * Kept apart from the target's field because unbind nulls the target fields before it removes
     * the listeners through these references.
     */
    private View ibLeftButtonView;

    private View titleLeftView;

    private View llRankTitleView;

    private View btnRetryView;

    private View btnGo2BookShelfView;

    private View llErrorView;

    private View btnCommentView;

    protected ActivityViewBinding(final T target, Finder finder, Object source) {
      // The base binder runs first, so views declared in the parent activity are bound before this
      // class's own views.
      super(target, finder, source);

      View view;
      // If the id is missing from the layout, the lookup fails, and the description string names
      // the field and method in the error.
      view = finder.findRequiredView(source, R.id.ib_left_button, "field 'ibLeftButton' and method 'onClick'");
      // Casts to the field's declared type, so a layout element of another type fails here rather
      // than later at use.
      target.ibLeftButton = finder.castView(view, R.id.ib_left_button, "field 'ibLeftButton'");
      ibLeftButtonView = view;
      // The debouncing listener drops further clicks, across all such listeners, until the main
      // thread has handled the current one; it then forwards to the shared onClick, which
      // dispatches by view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // Lookup and cast in one call for views without a click handler, so no view reference needs
      // to be kept for unbind.
      target.tvLeftTitle = finder.findRequiredViewAsType(source, R.id.tv_left_title, "field 'tvLeftTitle'", TextView.class);
      view = finder.findRequiredView(source, R.id.title_left, "field 'titleLeft' and method 'onClick'");
      target.titleLeft = finder.castView(view, R.id.title_left, "field 'titleLeft'");
      titleLeftView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_rank_title, "field 'llRankTitle' and method 'onClick'");
      target.llRankTitle = finder.castView(view, R.id.ll_rank_title, "field 'llRankTitle'");
      llRankTitleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.tvRankTitle = finder.findRequiredViewAsType(source, R.id.tv_rank_title, "field 'tvRankTitle'", TextView.class);
      target.tvCheckInLog = finder.findRequiredViewAsType(source, R.id.tv_check_in_log, "field 'tvCheckInLog'", TextView.class);
      target.ibRightButton = finder.findRequiredViewAsType(source, R.id.ib_right_button, "field 'ibRightButton'", ImageButton.class);
      view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onClick'");
      target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
      btnRetryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf' and method 'onClick'");
      target.btnGo2BookShelf = finder.castView(view, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf'");
      btnGo2BookShelfView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.llError, "field 'llError' and method 'onClick'");
      target.llError = finder.castView(view, R.id.llError, "field 'llError'");
      llErrorView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.webview = finder.findRequiredViewAsType(source, R.id.progress_web_view, "field 'webview'", ProgressWebView.class);
      target.refresh = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CustomSwipeToRefresh.class);
      target.llComment = finder.findRequiredViewAsType(source, R.id.ll_comment, "field 'llComment'", LinearLayout.class);
      target.etCommentInput = finder.findRequiredViewAsType(source, R.id.et_comment_input, "field 'etCommentInput'", EditText.class);
      view = finder.findRequiredView(source, R.id.btn_comment, "field 'btnComment' and method 'onClick'");
      target.btnComment = finder.castView(view, R.id.btn_comment, "field 'btnComment'");
      btnCommentView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }

    @Override
    public void unbind() {
      // The target is read into a local before super.unbind(), so the fields below can still be
      // cleared whatever the base class does with its own reference.
      T target = this.target;
      super.unbind();
      target.ibLeftButton = null;
      target.tvLeftTitle = null;
      target.titleLeft = null;
      target.llRankTitle = null;
      target.tvRankTitle = null;
      target.tvCheckInLog = null;
      target.ibRightButton = null;
      target.btnRetry = null;
      target.btnGo2BookShelf = null;
      target.llError = null;
      target.webview = null;
      target.refresh = null;
      target.llComment = null;
      target.etCommentInput = null;
      target.btnComment = null;

      // Listeners are removed through the kept views, so the views no longer hold the debouncing
      // callbacks that capture the activity.
      ibLeftButtonView.setOnClickListener(null);
      ibLeftButtonView = null;
      titleLeftView.setOnClickListener(null);
      titleLeftView = null;
      llRankTitleView.setOnClickListener(null);
      llRankTitleView = null;
      btnRetryView.setOnClickListener(null);
      btnRetryView = null;
      btnGo2BookShelfView.setOnClickListener(null);
      btnGo2BookShelfView = null;
      llErrorView.setOnClickListener(null);
      llErrorView = null;
      btnCommentView.setOnClickListener(null);
      btnCommentView = null;
    }
  }
}

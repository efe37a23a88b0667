/*
 * Binds the recharge activity's layout views to its fields and routes clicks on five of them to
 * the activity's onClick, then undoes all of it on unbind. The constructor first lets the base
 * binder handle the inherited fields. It then looks up each required view by resource id and casts
 * it into the target field. For each clickable view it also keeps a private reference, so unbind
 * can detach the listener later. unbind dereferences those kept views, so it must only run on a
 * fully constructed binding.
 */
package com.dorrezo.reader.ui.webstore;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;
import com.dorrezo.reader.widget.ProgressWebView;

public class RechargeWebPageActivity$$ViewBinder<T extends RechargeWebPageActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // Each bind call creates a fresh ViewBinding, and the returned Unbinder is what releases the
    // views and listeners again.
    return new ViewBinding<>(target, finder, source);
  }

  protected static class ViewBinding<T extends RechargeWebPageActivity> extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
    /**
     * Kept only so unbind can clear the click listener; the target field holds the same view but
     * is nulled before the listeners are removed.
     */
    private View viewIbLeftButton;

    private View viewTitleLeft;

    private View viewBtnGo2BookShelf;

    private View viewBtnRetry;

    private View viewLlError;

    protected ViewBinding(final T target, Finder finder, Object source) {
      super(target, finder, source);

      View view;
      // findRequiredView fails with the given description when the id is absent from the inflated
      // layout, so every view looked up here must exist in it.
      view = finder.findRequiredView(source, R.id.ib_left_button, "field 'ibLeftButton' and method 'onClick'");
      target.ibLeftButton = finder.castView(view, R.id.ib_left_button, "field 'ibLeftButton'");
      viewIbLeftButton = view;
      // Butter Knife's debouncing listener swallows rapid repeat clicks, so a double tap reaches
      // the activity's onClick only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
      // Views without a click handler are cast straight to their type and need no kept reference.
      target.tvLeftTitle = finder.findRequiredViewAsType(source, R.id.tv_left_title, "field 'tvLeftTitle'", TextView.class);
      view = finder.findRequiredView(source, R.id.title_left, "field 'titleLeft' and method 'onClick'");
      target.titleLeft = finder.castView(view, R.id.title_left, "field 'titleLeft'");
      viewTitleLeft = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.ibRightButton = finder.findRequiredViewAsType(source, R.id.ib_right_button, "field 'ibRightButton'", ImageButton.class);
      view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onClick'");
      target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
      viewBtnRetry = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf' and method 'onClick'");
      target.btnGo2BookShelf = finder.castView(view, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf'");
      viewBtnGo2BookShelf = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.llError, "field 'llError' and method 'onClick'");
      target.llError = finder.castView(view, R.id.llError, "field 'llError'");
      viewLlError = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.webview = finder.findRequiredViewAsType(source, R.id.progress_web_view, "field 'webview'", ProgressWebView.class);
      target.refresh = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
    }

    @Override public void unbind() {
      // The target is copied to a local first so the fields below can still be nulled after
      // super.unbind has run.
      T target = this.target;

      super.unbind();

      target.ibLeftButton = null;
      target.tvLeftTitle = null;
      target.titleLeft = null;
      target.ibRightButton = null;
      target.btnRetry = null;
      target.btnGo2BookShelf = null;
      target.llError = null;
      target.webview = null;
      target.refresh = null;

      viewIbLeftButton.setOnClickListener(null);
      viewIbLeftButton = null;
      viewTitleLeft.setOnClickListener(null);
      viewTitleLeft = null;
      viewBtnRetry.setOnClickListener(null);
      viewBtnRetry = null;
      viewBtnGo2BookShelf.setOnClickListener(null);
      viewBtnGo2BookShelf = null;
      viewLlError.setOnClickListener(null);
      viewLlError = null;
    }
  }
}

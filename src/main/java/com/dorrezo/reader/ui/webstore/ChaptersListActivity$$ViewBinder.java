/*
 * Binds the chapter-list screen's views and click handlers onto a ChaptersListActivity. bind
 * returns a ChaptersListBinder. Its constructor lets the base binder run first, then looks up each
 * required view in source, assigns it to the activity's fields and attaches debouncing listeners
 * that forward to target.onClick. unbind reverses this: it calls super.unbind, nulls the activity
 * fields and detaches the three listeners.
 */
package com.dorrezo.reader.ui.webstore;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;

public class ChaptersListActivity$$ViewBinder<T extends ChaptersListActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ChaptersListBinder<>(target, finder, source);
  }

  protected static class ChaptersListBinder<T extends ChaptersListActivity> extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
    /**
     * Kept so unbind can still detach the listener after target.btnRetry has been nulled.
     */
    private View retryButtonView;

    private View leftButtonView;

    private View rightButtonView;

    /**
     * Any id that findRequiredView cannot find fails binding, and the quoted description names the
     * field or method that needed it.
     */
    protected ChaptersListBinder(final T target, Finder finder, Object source) {
      super(target, finder, source);

      target.lvChapters = finder.findRequiredViewAsType(source, R.id.lv_chapters, "field 'lvChapters'", ListView.class);
      View view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onClick'");
      target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
      retryButtonView = view;
      // The debouncing listener drops a click that comes too soon after another one, so a double
      // tap reaches onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      target.btnGo2BookShelf = finder.findRequiredViewAsType(source, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf'", Button.class);
      target.llError = finder.findRequiredViewAsType(source, R.id.llError, "field 'llError'", LinearLayout.class);
      target.refresh = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CustomSwipeToRefresh.class);
      // The two title-bar buttons get no activity field here, only a click handler, so this binder
      // must keep their views to clear the listeners later.
      leftButtonView = finder.findRequiredView(source, R.id.ib_left_button, "method 'onClick'");
      leftButtonView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      rightButtonView = finder.findRequiredView(source, R.id.ib_right_button, "method 'onClick'");
      rightButtonView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }

    @Override
    public void unbind() {
      // Taken before super.unbind, so the lines below still reach the activity the binder was
      // built with even if the base clears its own reference.
      T target = this.target;

      super.unbind();

      target.lvChapters = null;
      target.btnRetry = null;
      target.btnGo2BookShelf = null;
      target.llError = null;
      target.refresh = null;

      retryButtonView.setOnClickListener(null);
      retryButtonView = null;
      leftButtonView.setOnClickListener(null);
      leftButtonView = null;
      rightButtonView.setOnClickListener(null);
      rightButtonView = null;
    }
  }
}

/*
 * Binds the four views of the recently-read screen onto `HistoryReadActivity`: the marquee notify
 * button, its bar, its frame and the book `RecyclerView`. It builds on the base activity binder.
 * `bind` returns a `HistoryReadUnbinder`, whose constructor lets the base binder run first and
 * then looks up each view by id. `unbind` runs the base unbind and then nulls the same four
 * fields.
 */
package com.dorrezo.reader.ui.history;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;
import com.dorrezo.reader.widget.MarqueeButton;

public class HistoryReadActivity$$ViewBinder<T extends HistoryReadActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new HistoryReadUnbinder<>(target, finder, source);
  }

  protected static class HistoryReadUnbinder<T extends HistoryReadActivity> extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
    protected HistoryReadUnbinder(final T target, Finder finder, Object source) {
      super(target, finder, source);

      // Each required lookup throws if the id is missing from the layout or names a view of
      // another type, so these ids must match `activity_history_read`.
      target.btnNotify = finder.findRequiredViewAsType(source, R.id.btn_notify, "field 'btnNotify'", MarqueeButton.class);
      target.llNotify = finder.findRequiredViewAsType(source, R.id.ll_notify, "field 'llNotify'", LinearLayout.class);
      target.flNotify = finder.findRequiredViewAsType(source, R.id.fl_notify, "field 'flNotify'", FrameLayout.class);
      target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.rv_behavior, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override public void unbind() {
      final T target = this.target;

      // The fields are cleared after the base unbind, using the target captured before it ran.
      super.unbind();
      target.btnNotify = null;
      target.llNotify = null;
      target.flNotify = null;
      target.mRecyclerView = null;
    }
  }
}

/*
 * Binds BookImportActivity's tvRight field to the R.id.tv_right TextView on top of the bindings
 * done for BaseCommonActivity, and clears that field again on unbind.
 */
package com.dorrezo.reader.ui.local;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;

public class BookImportActivity$$ViewBinder<T extends BookImportActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The returned unbinder does all of the binding in its constructor, so the views are attached
    // by the time bind returns.
    return new ActivityUnbinder<>(target, finder, source);
  }

  protected static class ActivityUnbinder<T extends BookImportActivity>
      extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
    protected ActivityUnbinder(final T target, Finder finder, Object source) {
      super(target, finder, source);
      // A required lookup fails if the layout has no R.id.tv_right view; the string names the
      // field in that failure message.
      target.tvRight = finder.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    }

    @Override public void unbind() {
      BookImportActivity target = (BookImportActivity) this.target;

      super.unbind();

      // Runs after the base unbind, so the base class's own fields are cleared first.
      target.tvRight = null;
    }
  }
}

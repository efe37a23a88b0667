/*
 * Binds the font list screen's `llFontList` view onto its activity, on top of the base activity
 * binder. The `Binding` object that `bind` returns is also the `Unbinder`. The base constructor
 * binds first, and `unbind` lets the base unbind run before the field is cleared.
 */
package com.dorrezo.reader.ui.font;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;

public class FontListActivity$$ViewBinder<T extends FontListActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  protected static class Binding<T extends FontListActivity> extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
    protected Binding(final T target, Finder finder, Object source) {
      super(target, finder, source);

      // The required lookup throws if the layout has no `llFontList` view or if that view is not a
      // `LinearLayout`.
      target.llFontList = finder.findRequiredViewAsType(source, R.id.llFontList, "field 'llFontList'", LinearLayout.class);
    }

    @Override public void unbind() {
      final T target = this.target;

      super.unbind();
      target.llFontList = null;
    }
  }
}

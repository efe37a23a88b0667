/*
 * Binds LocalFilesActivity's list and right-hand title views onto its public fields, after the
 * base activity binder's constructor has bound the shared views. bind returns the unbinder, and
 * its unbind releases the base bindings before clearing these two fields.
 */
package com.dorrezo.reader.ui.local;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;

public class LocalFilesActivity$$ViewBinder<T extends LocalFilesActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ViewBinderUnbinder<>(target, finder, source);
  }

  protected static class ViewBinderUnbinder<T extends LocalFilesActivity> extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
    protected ViewBinderUnbinder(final T target, Finder finder, Object source) {
      super(target, finder, source);
      // Each view is looked up by resource id, cast to the given type and assigned directly to the
      // activity field, so the fields must stay non-private.
      target.tvRight = finder.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
      target.list = finder.findRequiredViewAsType(source, R.id.listView, "field 'list'", ListView.class);
    }

    @Override public void unbind() {
      final T target = this.target;

      // Base views are released first, then this class's two fields are set to null.
      super.unbind();

      target.tvRight = null;
      target.list = null;
    }
  }
}

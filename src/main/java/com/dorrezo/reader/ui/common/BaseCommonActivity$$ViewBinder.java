/*
 * Binds BaseCommonActivity's five title-bar views. bind() returns an unbinder whose constructor
 * looks up each view by id in the source through the Finder, casts it to its type and writes it
 * into the target's public field. unbind() later sets those fields back to null.
 */
package com.dorrezo.reader.ui.common;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kong.app.book.R;

public class BaseCommonActivity$$ViewBinder<T extends BaseCommonActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new ViewBinderUnbinder<>(target, finder, source);
  }

  public static class ViewBinderUnbinder<T extends BaseCommonActivity> implements Unbinder {
    protected T target;

    protected ViewBinderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType fails when a view is missing or of another type; the quoted field
      // name is the text used in that error.
      target.ibLeftButton = finder.findRequiredViewAsType(source, R.id.ib_left_button, "field 'ibLeftButton'", ImageButton.class);
      target.tvLeftTitle = finder.findRequiredViewAsType(source, R.id.tv_left_title, "field 'tvLeftTitle'", TextView.class);
      target.titleLeft = finder.findRequiredViewAsType(source, R.id.title_left, "field 'titleLeft'", LinearLayout.class);
      target.tvCenterTitle = finder.findRequiredViewAsType(source, R.id.tv_center_title, "field 'tvCenterTitle'", TextView.class);
      target.ibRightButton = finder.findRequiredViewAsType(source, R.id.ib_right_button, "field 'ibRightButton'", ImageButton.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind() throws, because target is cleared at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.ibLeftButton = null;
      target.tvLeftTitle = null;
      target.titleLeft = null;
      target.tvCenterTitle = null;
      target.ibRightButton = null;

      this.target = null;
    }
  }
}

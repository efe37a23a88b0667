/*
 * Binds MessageCenterActivity's views with Butter Knife, on top of the bindings its base binder
 * makes. The Bindings constructor calls the base constructor first, then fills lvMsg and sends
 * left-button clicks to target.onClick through a debouncing listener, which drops rapid repeat
 * taps. unbind undoes both steps.
 */
package com.dorrezo.reader.ui.msg;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;

public class MessageCenterActivity$$ViewBinder<T extends MessageCenterActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new Bindings<T>(target, finder, source);
  }

  protected static class Bindings<T extends MessageCenterActivity> extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
    private View leftButton;

    protected Bindings(final T target, Finder finder, Object source) {
      super(target, finder, source);

      // findRequiredViewAsType fails here, at bind time, if lv_msg is missing or is not a
      // ListView.
      target.lvMsg = finder.findRequiredViewAsType(source, R.id.lv_msg, "field 'lvMsg'", ListView.class);
      View view;
      view = finder.findRequiredView(source, R.id.ib_left_button, "method 'onClick'");
      // The button is kept in a field only so unbind can detach its listener later.
      leftButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }

    @Override
    public void unbind() {
      // target is read before super.unbind() runs, so the lines below still reach the activity
      // whatever the base class does with its own reference.
      T target = this.target;
      super.unbind();

      target.lvMsg = null;

      // Removing the listener drops the button's hold on the anonymous class, which holds target.
      leftButton.setOnClickListener(null);
      leftButton = null;
    }
  }
}

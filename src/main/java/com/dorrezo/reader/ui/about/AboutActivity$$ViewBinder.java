/*
 * Binds AboutActivity's version text and its two buttons through a ButterKnife Finder, after the
 * base activity's own bindings, and sends clicks on both buttons to the activity's single onClick.
 * Both button views are also kept in fields, so unbind can detach their listeners after it clears
 * the activity's fields.
 */
package com.dorrezo.reader.ui.about;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;

public class AboutActivity$$ViewBinder<T extends AboutActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    return new AboutActivity$$ViewBinder.ViewBinding<>(target, finder, source);
  }

  protected static class ViewBinding<T extends AboutActivity> extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
    /**
     * Kept only so unbind can remove the listener set on this view, since clearing the activity's
     * field alone would leave the listener attached.
     */
    private View viewCheckVersion;

    private View viewShare;

    protected ViewBinding(final T target, Finder finder, Object source) {
      // The base binding runs first, so its views are bound before the ones below.
      super(target, finder, source);

      View view;
      target.tvVersionName = finder.findRequiredViewAsType(source, R.id.tvVersionName, "field 'tvVersionName'", TextView.class);
      view = finder.findRequiredView(source, R.id.btnCheckVersion, "field 'btnCheckVersion' and method 'onClick'");
      target.btnCheckVersion = finder.castView(view, R.id.btnCheckVersion, "field 'btnCheckVersion'");
      viewCheckVersion = view;
      // The debouncing listener drops a click that comes too soon after another, so a fast double
      // tap runs onClick only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.share_btn, "field 'shareBtn' and method 'onClick'");
      target.shareBtn = finder.castView(view, R.id.share_btn, "field 'shareBtn'");
      viewShare = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override public void unbind() {
      AboutActivity target = this.target;

      // target is read into a local before super.unbind, so the fields below can still be cleared
      // whatever the base does with its own reference.
      super.unbind();
      target.tvVersionName = null;
      target.btnCheckVersion = null;
      target.shareBtn = null;

      viewCheckVersion.setOnClickListener(null);
      viewCheckVersion = null;
      viewShare.setOnClickListener(null);
      viewShare = null;
    }
  }
}

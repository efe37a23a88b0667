/*
 * Binds AutoBuyListActivity's list, empty text, cancel, retry and bookshelf buttons, and its
 * content and error panels through the Finder, after the base activity's bindings, and nulls them
 * all on unbind. No click listeners are set here, because the activity sets its own in onCreate.
 */
package com.dorrezo.reader.ui.autobuy;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;

public class AutoBuyListActivity$$ViewBinder<T extends AutoBuyListActivity> extends BaseCommonActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    return new AutoBuyListActivity$$ViewBinder.ViewBinding<>(target, finder, source);
  }

  protected static class ViewBinding<T extends AutoBuyListActivity> extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
    protected ViewBinding(T target, Finder finder, Object source) {
      super(target, finder, source);

      // Each lookup fails if the view is missing or has another type, and the error message names
      // the field, so the layout and the fields must agree.
      target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.rv_auto_buy_list, "field 'mRecyclerView'", RecyclerView.class);
      target.tvEmpty = finder.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
      target.btnCancel = finder.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", Button.class);
      target.llContent = finder.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
      target.llError = finder.findRequiredViewAsType(source, R.id.llError, "field 'llError'", LinearLayout.class);
      target.btnRetry = finder.findRequiredViewAsType(source, R.id.btnRetry, "field 'btnRetry'", Button.class);
      target.btnGo2BookShelf = finder.findRequiredViewAsType(source, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf'", Button.class);
    }

    @Override public void unbind() {
      AutoBuyListActivity target = this.target;

      // The base unbind runs first, and then every field set in the constructor is nulled, so the
      // activity holds no view after unbinding.
      super.unbind();
      target.mRecyclerView = null;
      target.tvEmpty = null;
      target.btnCancel = null;
      target.llContent = null;
      target.llError = null;
      target.btnRetry = null;
      target.btnGo2BookShelf = null;
    }
  }
}

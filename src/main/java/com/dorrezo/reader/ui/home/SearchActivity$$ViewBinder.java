/*
 * Connects SearchActivity's fields and click handling to the views of its inflated layout. bind
 * creates a Binding, and its constructor does every lookup: it fills the activity's view fields by
 * resource id and attaches click listeners to four views. Binding also keeps those four views so
 * that unbind can detach their listeners again. unbind then clears every field it filled, and it
 * may run only once per Binding.
 */
package com.dorrezo.reader.ui.home;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kong.app.book.R;
import com.dorrezo.reader.widget.ProgressWebView;

/**
 * ButterKnife calls bind with the activity and the source to search; all the real work happens in
 * the Binding constructor, and the returned Unbinder is the handle that later releases the views.
 */
public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  /**
   * target is held until unbind, and the four view fields are kept only so their click listeners
   * can be removed again.
   */
  protected static class Binding<T extends SearchActivity> implements Unbinder {
    protected T target;

    private View viewIbClear;

    private View viewBtnRetry;

    private View viewIbSearch;

    private View viewIbBack;

    protected Binding(final T target, Finder finder, Object source) {
      this.target = target;

      // This one local is reused for each view that needs both a field and a listener, so the
      // listener attaches to the exact view that was cast into the field.
      View view;
      // Required lookups fail when the id is absent from the layout, and the quoted description
      // names the field in that failure message.
      target.actInput = finder.findRequiredViewAsType(source, R.id.actInput, "field 'actInput'", EditText.class);
      view = finder.findRequiredView(source, R.id.ibClear, "field 'ibClear' and method 'onClick'");
      target.ibClear = (TextView) finder.castView(view, R.id.ibClear, "field 'ibClear'");
      viewIbClear = view;
      // All four listeners forward to the same target.onClick, which tells the views apart by id;
      // the debouncing base class ignores repeat clicks that arrive in quick succession.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.llHistory = finder.findRequiredViewAsType(source, R.id.ll_history, "field 'llHistory'", LinearLayout.class);
      target.llHotContainer = finder.findRequiredViewAsType(source, R.id.ll_hot_container, "field 'llHotContainer'", LinearLayout.class);
      target.llHot = finder.findRequiredViewAsType(source, R.id.ll_hot, "field 'llHot'", LinearLayout.class);
      target.llSuggest = finder.findRequiredViewAsType(source, R.id.ll_suggest, "field 'llSuggest'", LinearLayout.class);
      target.space = finder.findRequiredViewAsType(source, R.id.space, "field 'space'", TextView.class);
      target.lvSuggest = finder.findRequiredViewAsType(source, R.id.lv_suggest, "field 'lvSuggest'", ListView.class);
      target.llWebview = finder.findRequiredViewAsType(source, R.id.ll_webview, "field 'llWebview'", LinearLayout.class);
      target.webview = finder.findRequiredViewAsType(source, R.id.webview, "field 'webview'", ProgressWebView.class);
      view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onClick'");
      target.btnRetry = (Button) finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
      viewBtnRetry = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.btnGo2BookShelf = finder.findRequiredViewAsType(source, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf'", Button.class);
      target.llError = finder.findRequiredViewAsType(source, R.id.llError, "field 'llError'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.ibSearch, "field 'ibSearch' and method 'onClick'");
      target.ibSearch = (TextView) finder.castView(view, R.id.ibSearch, "field 'ibSearch'");
      viewIbSearch = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // ibBack gets a click binding only and no field, so it is reached through viewIbBack alone.
      view = finder.findRequiredView(source, R.id.ibBack, "method 'onClick'");
      viewIbBack = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind call finds target already null and throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.actInput = null;
      target.ibClear = null;
      target.llHistory = null;
      target.llHotContainer = null;
      target.llHot = null;
      target.llSuggest = null;
      target.space = null;
      target.lvSuggest = null;
      target.llWebview = null;
      target.webview = null;
      target.btnRetry = null;
      target.btnGo2BookShelf = null;
      target.llError = null;
      target.ibSearch = null;

      // Detaching the listeners drops the anonymous classes that capture target, so the views no
      // longer reach the activity.
      viewIbClear.setOnClickListener(null);
      viewIbClear = null;
      viewBtnRetry.setOnClickListener(null);
      viewBtnRetry = null;
      viewIbSearch.setOnClickListener(null);
      viewIbSearch = null;
      viewIbBack.setOnClickListener(null);
      viewIbBack = null;

      // target is nulled last, which is what makes the check at the top catch a repeated unbind.
      this.target = null;
    }
  }
}

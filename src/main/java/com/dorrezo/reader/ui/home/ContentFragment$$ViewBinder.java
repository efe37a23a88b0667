/*
 * Wires ContentFragment's fields to views found by id and routes clicks to its onClick. bind
 * returns an unbinder whose constructor looks up each required view, casts it and stores it on the
 * target. For the four tab buttons and the radio group it also attaches a debounced click listener
 * that forwards to target.onClick. unbind reverses this: it nulls the target's fields, removes the
 * listeners from the views it kept, and forgets the target.
 */
package com.dorrezo.reader.ui.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kong.app.book.R;
import com.dorrezo.reader.widget.LimitScrollViewPager;

/**
 * Bound with a ContentFragment target and the fragment's root view as source.
 */
public class ContentFragment$$ViewBinder<T extends com.dorrezo.reader.ui.home.ContentFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ContentFragmentUnbinder<>(target, finder, source);
  }

  protected static class ContentFragmentUnbinder<T extends com.dorrezo.reader.ui.home.ContentFragment> implements Unbinder {
    protected T target;

    /**
     * Kept separately because the target's fields are nulled in unbind before the listeners on
     * these views are removed.
     */
    private View tabShelfView;

    private View tabStoreView;

    private View tabCategoryView;

    private View tabProfileView;

    private View tabsRgView;

    protected ContentFragmentUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredView throws if the id is absent from source, using the quoted description in
      // the message, so a layout without these ids fails at bind time.
      target.mainViewPager = finder.findRequiredViewAsType(source, R.id.main_view_pager, "field 'mainViewPager'", LimitScrollViewPager.class);
      View view;
      view = finder.findRequiredView(source, R.id.tab_shelf, "field 'tabShelf' and method 'onClick'");
      target.tabShelf = (RadioButton) finder.castView(view, R.id.tab_shelf, "field 'tabShelf'");
      tabShelfView = view;
      // DebouncingOnClickListener ignores further clicks until the main thread handles its reset,
      // so rapid taps across bound views trigger onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tab_store, "field 'tabStore' and method 'onClick'");
      target.tabStore = (RadioButton) finder.castView(view, R.id.tab_store, "field 'tabStore'");
      tabStoreView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tab_category, "field 'tabCategory' and method 'onClick'");
      target.tabCategory = (RadioButton) finder.castView(view, R.id.tab_category, "field 'tabCategory'");
      tabCategoryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tab_profile, "field 'tabProfile' and method 'onClick'");
      target.tabProfile = (RadioButton) finder.castView(view, R.id.tab_profile, "field 'tabProfile'");
      tabProfileView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tabs_rg, "field 'tabsRg' and method 'onClick'");
      target.tabsRg = (RadioGroup) finder.castView(view, R.id.tabs_rg, "field 'tabsRg'");
      tabsRgView = view;
      // Clicks on the radio group reach onClick too, where tabs_rg has no case and so changes
      // nothing.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.llTabs = finder.findRequiredViewAsType(source, R.id.ll_tabs, "field 'llTabs'", LinearLayout.class);
      target.llManageBookShelfActions = finder.findRequiredViewAsType(source, R.id.ll_manage_book_shelf_actions, "field 'llManageBookShelfActions'", LinearLayout.class);
      target.tvDelete = finder.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, since the target is cleared at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mainViewPager = null;
      target.tabShelf = null;
      target.tabStore = null;
      target.tabCategory = null;
      target.tabProfile = null;
      target.tabsRg = null;
      target.llTabs = null;
      target.llManageBookShelfActions = null;
      target.tvDelete = null;

      // Removing the listeners drops the views' references to the target.
      tabShelfView.setOnClickListener(null);
      tabShelfView = null;
      tabStoreView.setOnClickListener(null);
      tabStoreView = null;
      tabCategoryView.setOnClickListener(null);
      tabCategoryView = null;
      tabProfileView.setOnClickListener(null);
      tabProfileView = null;
      tabsRgView.setOnClickListener(null);
      tabsRgView = null;

      this.target = null;
    }
  }
}

/*
 * Connects the shelf fragment to its inflated layout. bind looks up each required view by resource
 * id and stores it in the fragment's matching field. For the five clickable views it also installs
 * a debouncing listener that forwards the click to the fragment's onClick. The returned unbinder
 * keeps its own references to those five views, so unbind can detach their listeners after it
 * nulls every field it set on the fragment. Nulling its own target marks it as used, so a second
 * unbind throws.
 */
package com.dorrezo.reader.ui.shelf;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kong.app.book.R;
import com.dorrezo.reader.widget.MarqueeButton;

public class ShelfFragmentNew$$ViewBinder<T extends ShelfFragmentNew> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // All lookups and listener setup run in the unbinder's constructor, so the fragment's view
        // fields are filled before this returns; each call builds a separate unbinder with its own
        // view references.
        return new ShelfViewUnbinder<>(target, finder, source);
    }

    protected static class ShelfViewUnbinder<T extends ShelfFragmentNew> implements Unbinder {
        protected T target;

        /**
         * These clickable views are held apart from the fragment's fields. unbind nulls those
         * fields first and still needs these references afterwards to clear the listeners.
         */
        private View titleLeftView;
        private View tvSearchView;
        private View tvRightView;
        private View btnSignView;
        private View tvGoStoreView;

        protected ShelfViewUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            // A required lookup fails when the id is absent from source, so binding stops at the
            // first missing view. The quoted description names the field in the failure message.
            target.tvLeftTitle = finder.findRequiredViewAsType(source, R.id.tv_left_title, "field 'tvLeftTitle'", TextView.class);
            // For a clickable view the raw View is fetched once, cast separately for the field,
            // and kept uncast in titleLeftView so unbind can reach it later.
            View view = finder.findRequiredView(source, R.id.title_left, "field 'titleLeft' and method 'onClick'");
            target.titleLeft = (LinearLayout) finder.castView(view, R.id.title_left, "field 'titleLeft'");
            titleLeftView = view;
            // A debouncing listener ignores further clicks until the main thread re-enables
            // clicking, so a quick double tap reaches target.onClick only once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            target.tvCenterTitle = finder.findRequiredViewAsType(source, R.id.tv_center_title, "field 'tvCenterTitle'", TextView.class);
            view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onClick'");
            target.tvSearch = (TextView) finder.castView(view, R.id.tv_search, "field 'tvSearch'");
            tvSearchView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
            target.tvRight = (TextView) finder.castView(view, R.id.tv_right, "field 'tvRight'");
            tvRightView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            target.tvSignInfo = finder.findRequiredViewAsType(source, R.id.tv_sign_info, "field 'tvSignInfo'", TextView.class);
            view = finder.findRequiredView(source, R.id.btn_sign, "field 'btnSign' and method 'onClick'");
            target.btnSign = (Button) finder.castView(view, R.id.btn_sign, "field 'btnSign'");
            btnSignView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            target.refresh = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
            target.coordinatorLayout = finder.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
            target.btnNotify = finder.findRequiredViewAsType(source, R.id.btn_notify, "field 'btnNotify'", MarqueeButton.class);
            target.llNotify = finder.findRequiredViewAsType(source, R.id.ll_notify, "field 'llNotify'", LinearLayout.class);
            target.flNotify = finder.findRequiredViewAsType(source, R.id.fl_notify, "field 'flNotify'", FrameLayout.class);
            target.flWebview = finder.findRequiredViewAsType(source, R.id.fl_webview, "field 'flWebview'", FrameLayout.class);
            target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.rv_behavior, "field 'mRecyclerView'", RecyclerView.class);
            view = finder.findRequiredView(source, R.id.tv_go_store, "field 'tvGoStore' and method 'onClick'");
            target.tvGoStore = (TextView) finder.castView(view, R.id.tv_go_store, "field 'tvGoStore'");
            tvGoStoreView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind has already run; throwing makes a repeated call fail at
            // once instead of touching views that were already released.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }

            // Clearing these fields drops the fragment's references to the old view tree.
            target.tvLeftTitle = null;
            target.titleLeft = null;
            target.tvCenterTitle = null;
            target.tvSearch = null;
            target.tvRight = null;
            target.tvSignInfo = null;
            target.btnSign = null;
            target.refresh = null;
            target.coordinatorLayout = null;
            target.btnNotify = null;
            target.llNotify = null;
            target.flNotify = null;
            target.flWebview = null;
            target.mRecyclerView = null;
            target.tvGoStore = null;

            // Listeners are removed through the kept views, because the fragment fields were
            // already set to null above.
            titleLeftView.setOnClickListener(null);
            titleLeftView = null;
            tvSearchView.setOnClickListener(null);
            tvSearchView = null;
            tvRightView.setOnClickListener(null);
            tvRightView = null;
            btnSignView.setOnClickListener(null);
            btnSignView = null;
            tvGoStoreView.setOnClickListener(null);
            tvGoStoreView = null;

            // The target is cleared last; the null check at the top of unbind depends on it.
            this.target = null;
        }
    }
}

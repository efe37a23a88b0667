/*
 * Connects a BookStoreWebFragment to the views of its inflated layout and sends their clicks back
 * to it, following ButterKnife's ViewBinder and Unbinder contract. bind creates a FragmentBinding.
 * Its constructor looks up each view by resource id and stores it in the fragment's matching
 * field. For eight of those views it also installs a click listener that forwards to the
 * fragment's single onClick method. The binding keeps the target and each clickable view so that
 * unbind can later null the fragment's fields and detach the listeners; each binding can be
 * unbound once.
 */
package com.dorrezo.reader.ui.webstore;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kong.app.book.R;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ProgressWebView;

public class BookStoreWebFragment$$ViewBinder<T extends BookStoreWebFragment> implements ViewBinder<T> {
    /**
     * Entry point used by ButterKnife.bind. All lookups happen in the returned binding's
     * constructor, so a missing or wrongly typed view fails at bind time rather than at first use.
     */
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return new FragmentBinding<T>(target, finder, source);
    }

    /**
     * Owns one fragment-to-layout binding. The view fields hold only the clickable views, because
     * only those carry listeners that unbind has to remove.
     */
    protected static class FragmentBinding<T extends BookStoreWebFragment> implements Unbinder {
        protected T target;
        private View viewBtnRetry;
        private View viewIbRightButton;
        private View viewBtnGo2BookShelf;
        private View viewTvBoy;
        private View viewTvGirl;
        private View viewTitleLeft;
        private View viewTvSearch;
        private View viewRefresh;

        /**
         * Each required lookup throws if the id is absent from the layout, and castView throws if
         * the view is not the field's declared type; the description strings name the field and
         * method in that error message. Views without a click handler are found and cast in one
         * step with findRequiredViewAsType.
         */
        protected FragmentBinding(final T target, Finder finder, Object source) {
            this.target = target;
            // Reused scratch variable: each clickable view is found once, cast into the fragment
            // field, remembered in its own view field, then given a listener.
            View view;

            target.ibMenu = finder.findRequiredViewAsType(source, R.id.ib_menu, "field 'ibMenu'", ImageView.class);
            target.tvLeftTitle = finder.findRequiredViewAsType(source, R.id.tv_left_title, "field 'tvLeftTitle'", TextView.class);
            view = finder.findRequiredView(source, R.id.tv_boy, "field 'tvBoy' and method 'onClick'");
            target.tvBoy = finder.castView(view, R.id.tv_boy, "field 'tvBoy'");
            viewTvBoy = view;
            // ButterKnife's debouncing listener ignores a repeat click that arrives before the
            // previous one has been handled, so a quick double tap reaches onClick once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_girl, "field 'tvGirl' and method 'onClick'");
            target.tvGirl = finder.castView(view, R.id.tv_girl, "field 'tvGirl'");
            viewTvGirl = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onClick'");
            target.tvSearch = finder.castView(view, R.id.tv_search, "field 'tvSearch'");
            viewTvSearch = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.title_left, "field 'titleLeft' and method 'onClick'");
            target.titleLeft = finder.castView(view, R.id.title_left, "field 'titleLeft'");
            viewTitleLeft = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            target.llStoreTab = finder.findRequiredViewAsType(source, R.id.ll_store_tab, "field 'llStoreTab'", LinearLayout.class);
            target.tvCenterTitle = finder.findRequiredViewAsType(source, R.id.tv_center_title, "field 'tvCenterTitle'", TextView.class);
            view = finder.findRequiredView(source, R.id.ib_right_button, "field 'ibRightButton' and method 'onClick'");
            target.ibRightButton = finder.castView(view, R.id.ib_right_button, "field 'ibRightButton'");
            viewIbRightButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onClick'");
            target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
            viewBtnRetry = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf' and method 'onClick'");
            target.btnGo2BookShelf = finder.castView(view, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf'");
            viewBtnGo2BookShelf = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            target.llError = finder.findRequiredViewAsType(source, R.id.llError, "field 'llError'", LinearLayout.class);
            target.webview = finder.findRequiredViewAsType(source, R.id.progress_web_view, "field 'webview'", ProgressWebView.class);
            view = finder.findRequiredView(source, R.id.refresh, "field 'refresh' and method 'onClick'");
            target.refresh = finder.castView(view, R.id.refresh, "field 'refresh'");
            viewRefresh = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target marks a binding that is already unbound, so a second unbind call
            // throws instead of passing silently.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            // Clearing the fragment's fields drops its references to the destroyed view hierarchy;
            // any fragment code that runs after unbind sees null views.
            target.ibMenu = null;
            target.tvLeftTitle = null;
            target.tvBoy = null;
            target.tvGirl = null;
            target.tvSearch = null;
            target.titleLeft = null;
            target.llStoreTab = null;
            target.tvCenterTitle = null;
            target.ibRightButton = null;
            target.btnRetry = null;
            target.btnGo2BookShelf = null;
            target.llError = null;
            target.webview = null;
            target.refresh = null;
            // Listeners are removed through the remembered view fields rather than the fragment
            // fields, because the fragment fields were already nulled above.
            viewTvBoy.setOnClickListener(null);
            viewTvBoy = null;
            viewTvGirl.setOnClickListener(null);
            viewTvGirl = null;
            viewTvSearch.setOnClickListener(null);
            viewTvSearch = null;
            viewTitleLeft.setOnClickListener(null);
            viewTitleLeft = null;
            viewIbRightButton.setOnClickListener(null);
            viewIbRightButton = null;
            viewBtnRetry.setOnClickListener(null);
            viewBtnRetry = null;
            viewBtnGo2BookShelf.setOnClickListener(null);
            viewBtnGo2BookShelf = null;
            viewRefresh.setOnClickListener(null);
            viewRefresh = null;
            // Cleared last, so the guard at the top throws on any later unbind.
            this.target = null;
        }
    }

}

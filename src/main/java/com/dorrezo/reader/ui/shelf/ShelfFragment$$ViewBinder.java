/*
 * Puts the views of ShelfFragment's layout into its fields, sends five clickable views to its
 * onClick, and undoes both on unbind. bind creates a ShelfFragmentUnbinder. Its constructor looks
 * up each id in source through the Finder and assigns the typed view to the matching field on
 * target. For the clickable views it also keeps its own reference, so unbind can detach their
 * listeners later. unbind must run once, after bind: it nulls every field and listener and then
 * drops target, so a second call throws.
 */
package com.dorrezo.reader.ui.shelf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kong.app.book.R;
import com.dorrezo.reader.widget.DragGridView;
import com.dorrezo.reader.widget.MarqueeButton;

/**
 * Generic over T, so the same binder serves any subclass of ShelfFragment and writes its fields
 * directly.
 */
public class ShelfFragment$$ViewBinder<T extends ShelfFragment> implements ViewBinder<T>{
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Every lookup happens eagerly in the unbinder's constructor, so a missing required id
        // fails here, during bind, and not on first use.
        return new ShelfFragmentUnbinder<T>(target, finder, source);
    }

    /**
     * Holds the target plus the five views that got click listeners. unbind nulls the target's
     * fields before it detaches the listeners, so it needs these separate references to reach the
     * views.
     */
    protected static class ShelfFragmentUnbinder<T extends ShelfFragment> implements Unbinder {
        protected T target;

        private View viewTitleLeft;

        private View viewIbRightButton;

        private View viewTvSelectAll;

        private View viewTvDelete;

        private View viewTvDone;

        protected ShelfFragmentUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            // findRequiredViewAsType finds and casts in one step. The quoted text only names the
            // field in the error raised when the view is missing or has the wrong type.
            target.ivMenu = finder.findRequiredViewAsType(source, R.id.ib_menu, "field 'ivMenu'", ImageView.class);
            target.tvLeftTitle = finder.findRequiredViewAsType(source, R.id.tv_left_title, "field 'tvLeftTitle'", TextView.class);
            // Clickable views take two steps. findRequiredView returns a plain View and castView
            // narrows it for the field, while the same untyped View is kept below for detaching
            // its listener.
            view = finder.findRequiredView(source, R.id.title_left, "field 'titleLeft' and method 'onClick'");
            target.titleLeft = (LinearLayout) finder.castView(view, R.id.title_left, "field 'titleLeft'");
            this.viewTitleLeft = view;
            // Each clickable view gets its own DebouncingOnClickListener, which forwards to the
            // single target.onClick; that method tells the views apart by id.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            target.tvCenterTitle = finder.findRequiredViewAsType(source, R.id.tv_center_title, "field 'tvCenterTitle'", TextView.class);
            view = finder.findRequiredView(source, R.id.ib_right_button, "field 'ibRightButton' and method 'onClick'");
            target.ibRightButton = (ImageButton) finder.castView(view, R.id.ib_right_button, "field 'ibRightButton'");
            this.viewIbRightButton = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            target.dragGridView = finder.findRequiredViewAsType(source, R.id.drag_grid_view, "field 'dragGridView'", DragGridView.class);
            target.refresh = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
            view = finder.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'onClick'");
            target.tvSelectAll = (TextView) finder.castView(view, R.id.tv_select_all, "field 'tvSelectAll'");
            this.viewTvSelectAll = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onClick'");
            target.tvDelete = (TextView) finder.castView(view, R.id.tv_delete, "field 'tvDelete'");
            this.viewTvDelete = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_done, "field 'tvDone' and method 'onClick'");
            target.tvDone = (TextView) finder.castView(view, R.id.tv_done, "field 'tvDone'");
            this.viewTvDone = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
            target.llManageBookShelfActions = finder.findRequiredViewAsType(source, R.id.ll_manage_book_shelf_actions, "field 'llManageBookShelfActions'", LinearLayout.class);
            target.btnNotify = finder.findRequiredViewAsType(source, R.id.btn_notify, "field 'btnNotify'", MarqueeButton.class);
            target.llNotify = finder.findRequiredViewAsType(source, R.id.ll_notify, "field 'llNotify'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // target is null only after unbind has already run, so a second call fails at once
            // instead of running into the cleared views below.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.ivMenu = null;
            target.tvLeftTitle = null;
            target.titleLeft = null;
            target.tvCenterTitle = null;
            target.ibRightButton = null;
            target.dragGridView = null;
            target.refresh = null;
            target.tvSelectAll = null;
            target.tvDelete = null;
            target.tvDone = null;
            target.llManageBookShelfActions = null;
            target.btnNotify = null;
            target.llNotify = null;

            // The listeners are removed because each anonymous listener captures target, and the
            // views would otherwise keep referring to it.
            this.viewTitleLeft.setOnClickListener(null);
            this.viewTitleLeft = null;
            this.viewIbRightButton.setOnClickListener(null);
            this.viewIbRightButton = null;
            this.viewTvSelectAll.setOnClickListener(null);
            this.viewTvSelectAll = null;
            this.viewTvDelete.setOnClickListener(null);
            this.viewTvDelete = null;
            this.viewTvDone.setOnClickListener(null);
            this.viewTvDone = null;

            // target is cleared last, and the already-cleared check at the top of unbind relies on
            // that.
            this.target = null;
        }
    }
}

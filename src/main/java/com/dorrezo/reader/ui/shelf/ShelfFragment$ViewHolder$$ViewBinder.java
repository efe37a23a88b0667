/*
 * Binds the ten child views of one shelf grid cell to the fields of a ShelfFragment.ViewHolder,
 * and nulls them again on unbind. The ViewHolderUnbinder constructor does every lookup through the
 * Finder at bind time. Unlike the fragment's binder it registers no listeners, so unbind only
 * clears the fields and then target.
 */
package com.dorrezo.reader.ui.shelf;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kong.app.book.R;

public class ShelfFragment$ViewHolder$$ViewBinder<T extends ShelfFragment.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new ViewHolderUnbinder<T>(target, finder, source);
    }

    protected static class ViewHolderUnbinder<T extends ShelfFragment.ViewHolder> implements Unbinder {
        protected T target;

        protected ViewHolderUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // Each lookup throws when the id is missing from the cell layout or the view is not of
            // the given class, so the item layout must contain all ten ids.
            target.flSelectFlag = finder.findRequiredViewAsType(source, R.id.fl_select_flag, "field 'flSelectFlag'", FrameLayout.class);
            target.ivSelectFlag = finder.findRequiredViewAsType(source, R.id.select_label, "field 'ivSelectFlag'", ImageView.class);
            target.ivSelectedFlag = finder.findRequiredViewAsType(source, R.id.selected_label, "field 'ivSelectedFlag'", ImageView.class);
            target.ivPublisher = finder.findRequiredViewAsType(source, R.id.iv_publisher, "field 'ivPublisher'", ImageView.class);
            target.update = finder.findRequiredViewAsType(source, R.id.update, "field 'update'", ImageView.class);
            target.ivEditBg = finder.findRequiredViewAsType(source, R.id.iv_edit_bg, "field 'ivEditBg'", ImageView.class);
            target.ivTouched = finder.findRequiredViewAsType(source, R.id.iv_touched, "field 'ivTouched'", ImageView.class);
            target.coverBg = finder.findRequiredViewAsType(source, R.id.cover_bg, "field 'coverBg'", ImageView.class);
            target.cover = finder.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
            target.tvBookName = finder.findRequiredViewAsType(source, R.id.book_name, "field 'tvBookName'", TextView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            // target is null only after an earlier unbind, so a repeated call throws instead of
            // passing silently.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.flSelectFlag = null;
            target.ivSelectFlag = null;
            target.ivSelectedFlag = null;
            target.ivPublisher = null;
            target.update = null;
            target.ivEditBg = null;
            target.ivTouched = null;
            target.coverBg = null;
            target.cover = null;
            target.tvBookName = null;

            // target is cleared last, and the check above relies on that.
            this.target = null;
        }
    }
}

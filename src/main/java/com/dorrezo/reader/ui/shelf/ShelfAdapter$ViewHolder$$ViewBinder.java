/*
 * Binds the eleven view fields of a shelf row's ViewHolder to views found by id, and clears them
 * again. bind hands the work to a ViewHolder_ViewBinding, whose constructor looks up every view at
 * once. That binding is also the Unbinder the caller keeps. Its unbind nulls the same fields and
 * may run only once.
 */
package com.dorrezo.reader.ui.shelf;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kong.app.book.R;

public class ShelfAdapter$ViewHolder$$ViewBinder<T extends ShelfAdapter.ViewHolder>
  implements ViewBinder<T>
{
  @Override
  public Unbinder bind(Finder finder, T target, Object source)
  {
    // All lookups run inside the constructor, so a missing view fails here, before any Unbinder is
    // returned.
    return new ViewHolder_ViewBinding<>(target, finder, source);
  }

  protected static class ViewHolder_ViewBinding<T extends ShelfAdapter.ViewHolder>
    implements Unbinder
  {
    /**
     * Holds the bound holder until unbind. A null value marks the bindings as already cleared.
     */
    protected T target;

    protected ViewHolder_ViewBinding(T target, Finder finder, Object source)
    {
      this.target = target;
      // findRequiredViewAsType throws if the id is absent from the source or the view is not of
      // the given class. The quoted field name only labels that error.
      target.ivCover = finder.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
      target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
      target.tvUpdate = finder.findRequiredViewAsType(source, R.id.tv_update, "field 'tvUpdate'", TextView.class);
      target.tvProgress = finder.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
      target.tvAuthor = finder.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
      target.tvBookStatus = finder.findRequiredViewAsType(source, R.id.tv_book_status, "field 'tvBookStatus'", TextView.class);
      target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
      target.tvLastChapterTitle = finder.findRequiredViewAsType(source, R.id.tv_last_chapter_title, "field 'tvLastChapterTitle'", TextView.class);
      target.flSelectFlag = finder.findRequiredViewAsType(source, R.id.fl_select_flag, "field 'flSelectFlag'", FrameLayout.class);
      target.iftvItemUnCheck = finder.findRequiredViewAsType(source, R.id.iftv_item_uncheck, "field 'iftvItemUnCheck'", TextView.class);
      target.iftvItemChecked = finder.findRequiredViewAsType(source, R.id.iftv_item_checked, "field 'iftvItemChecked'", TextView.class);
    }

    @Override
    public void unbind()
    {
      T target = this.target;
      // A second unbind reaches this check with a null target and throws, so callers must unbind
      // once.
      if (target == null)
        throw new IllegalStateException("Bindings already cleared.");
      target.ivCover = null;
      target.tvName = null;
      target.tvUpdate = null;
      target.tvProgress = null;
      target.tvAuthor = null;
      target.tvBookStatus = null;
      target.tvTime = null;
      target.tvLastChapterTitle = null;
      target.flSelectFlag = null;
      target.iftvItemUnCheck = null;
      target.iftvItemChecked = null;
      // Dropping the reference makes any later unbind call fail, and it stops this binding from
      // keeping the holder alive.
      this.target = null;
    }
  }
}

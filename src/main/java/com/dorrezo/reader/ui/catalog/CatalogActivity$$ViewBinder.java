/*
 * Binds the catalog screen's views into the activity's fields and later clears them. bind returns
 * a CatalogViewUnbinder whose constructor does every lookup at once, so all seventeen view fields
 * can be used as soon as bind returns. unbind sets the same seventeen fields back to null and
 * drops its own target reference. Because of that, unbind can only succeed once per bind.
 */
package com.dorrezo.reader.ui.catalog;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kong.app.book.R;
import com.dorrezo.reader.widget.DrawableCenterTextView;

/**
 * Typed to any CatalogActivity subtype, so one binder fills the fields that class declares for
 * every subclass.
 */
public class CatalogActivity$$ViewBinder<T extends CatalogActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The finder searches source for the views, and all lookups run in the constructor rather than
    // on first use.
    return new CatalogViewUnbinder<>(target, finder, source);
  }

  protected static class CatalogViewUnbinder<T extends CatalogActivity> implements Unbinder {
    /**
     * Holds the activity until unbind. A null value here is the marker that the bindings were
     * already cleared.
     */
    protected T target;

    protected CatalogViewUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is a required one: a missing id, or a view of another class, fails here, and
      // the description string names the field in that error. ibBack is bound as a plain TextView,
      // and tvEnable as the app's own DrawableCenterTextView.
      target.tvLine1 = finder.findRequiredViewAsType(source, R.id.tv_line1, "field 'tvLine1'", TextView.class);
      target.tvLine2 = finder.findRequiredViewAsType(source, R.id.tv_line2, "field 'tvLine2'", TextView.class);
      target.tvLine3 = finder.findRequiredViewAsType(source, R.id.tv_line3, "field 'tvLine3'", TextView.class);
      target.tvLine4 = finder.findRequiredViewAsType(source, R.id.tv_line4, "field 'tvLine4'", TextView.class);
      target.ibBack = finder.findRequiredViewAsType(source, R.id.ibBack, "field 'ibBack'", TextView.class);
      target.tvBookName = finder.findRequiredViewAsType(source, R.id.tvBookName, "field 'tvBookName'", TextView.class);
      target.tvCatalogue = finder.findRequiredViewAsType(source, R.id.tvCatalogue, "field 'tvCatalogue'", TextView.class);
      target.tvMark = finder.findRequiredViewAsType(source, R.id.tvMark, "field 'tvMark'", TextView.class);
      target.llCatalogueAndMark = finder.findRequiredViewAsType(source, R.id.llCatalogueAndMark, "field 'llCatalogueAndMark'", LinearLayout.class);
      target.lvCatalogue = finder.findRequiredViewAsType(source, R.id.lvCatalogue, "field 'lvCatalogue'", ListView.class);
      target.lvMarks = finder.findRequiredViewAsType(source, R.id.lvMarks, "field 'lvMarks'", ListView.class);
      target.tvEmpty = finder.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
      target.pbDown = finder.findRequiredViewAsType(source, R.id.pbDown, "field 'pbDown'", ProgressBar.class);
      target.llDownEnableChapter = finder.findRequiredViewAsType(source, R.id.llDownEnableChapter, "field 'llDownEnableChapter'", LinearLayout.class);
      target.rlContainer = finder.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", RelativeLayout.class);
      target.tvEnable = finder.findRequiredViewAsType(source, R.id.tvEnable, "field 'tvEnable'", DrawableCenterTextView.class);
      target.tabEnableFlag = finder.findRequiredViewAsType(source, R.id.tab_enable_flag, "field 'tabEnableFlag'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Guards against a second unbind: the first call nulls this.target at its end, so a repeat
      // call throws instead of doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Clearing every bound field drops the activity's references to its views, mirroring the
      // constructor field for field.
      target.tvLine1 = null;
      target.tvLine2 = null;
      target.tvLine3 = null;
      target.tvLine4 = null;
      target.ibBack = null;
      target.tvBookName = null;
      target.tvCatalogue = null;
      target.tvMark = null;
      target.llCatalogueAndMark = null;
      target.lvCatalogue = null;
      target.lvMarks = null;
      target.tvEmpty = null;
      target.pbDown = null;
      target.llDownEnableChapter = null;
      target.rlContainer = null;
      target.tvEnable = null;
      target.tabEnableFlag = null;

      this.target = null;
    }
  }
}

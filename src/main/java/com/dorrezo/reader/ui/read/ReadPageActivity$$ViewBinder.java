/*
 * Binds ReadPageActivity's views with Butter Knife. The constructor assigns three page-load
 * buttons, the ReadView and the AutoTurnPageSurfaceView by id. Each lookup is required, so a
 * missing view or a wrong type fails at bind time. No listeners are attached. unbind nulls the
 * same fields and clears target, so a second unbind throws.
 */
package com.dorrezo.reader.ui.read;

import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kong.app.book.R;
import com.dorrezo.reader.widget.ReadView;
import com.dorrezo.reader.widget.autoread.AutoTurnPageSurfaceView;

public class ReadPageActivity$$ViewBinder<T extends ReadPageActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new Bindings<T>(target, finder, source);
  }

  protected static class Bindings<T extends ReadPageActivity> implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null, which marks these bindings as released.
     */
    protected T target;

    protected Bindings(T target, Finder finder, Object source) {
      this.target = target;

      target.btnLoadPrePage = finder.findRequiredViewAsType(source, R.id.btn_load_pre_page, "field 'btnLoadPrePage'", Button.class);
      target.btnLoadNextPage = finder.findRequiredViewAsType(source, R.id.btn_load_next_page, "field 'btnLoadNextPage'", Button.class);
      target.btnLoadRetryPage = finder.findRequiredViewAsType(source, R.id.btn_load_retry_page, "field 'btnLoadRetryPage'", Button.class);
      target.readView = finder.findRequiredViewAsType(source, R.id.read, "field 'readView'", ReadView.class);
      target.autoTurnPageSurfaceView = finder.findRequiredViewAsType(source, R.id.autoTurnPageSurfaceView, "field 'autoTurnPageSurfaceView'", AutoTurnPageSurfaceView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Calling unbind a second time fails here instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      

      target.btnLoadPrePage = null;
      target.btnLoadNextPage = null;
      target.btnLoadRetryPage = null;
      target.readView = null;
      target.autoTurnPageSurfaceView = null;

      // Cleared last, after the fields, so the check above catches any later unbind.
      this.target = null;
    }
  }
}

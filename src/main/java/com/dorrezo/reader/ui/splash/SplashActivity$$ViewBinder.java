/*
 * Binds SplashActivity's single image field to the view with id iv_splash and clears it on unbind.
 * The binding object returned from bind is the Unbinder, and it may be unbound only once.
 */
package com.dorrezo.reader.ui.splash;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kong.app.book.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity>
  implements ViewBinder<T>
{
  @Override
  public Unbinder bind(Finder finder, T target, Object source)
  {
    return new SplashActivity_ViewBinding<>(target, finder, source);
  }

  protected static class SplashActivity_ViewBinding<T extends SplashActivity>
    implements Unbinder
  {
    protected T target;

    protected SplashActivity_ViewBinding(T target, Finder finder, Object source)
    {
      this.target = target;
      // Throws if iv_splash is missing or is not an ImageView.
      target.ivSplash = finder.findRequiredViewAsType(source, R.id.iv_splash, "field 'ivSplash'", ImageView.class);
    }

    @Override
    public void unbind()
    {
      T target = this.target;
      // A second unbind finds the target already null and throws.
      if (target == null)
        throw new IllegalStateException("Bindings already cleared.");
      target.ivSplash = null;
      this.target = null;
    }
  }
}

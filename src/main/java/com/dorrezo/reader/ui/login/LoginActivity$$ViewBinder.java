/*
 * Binds LoginActivity's views and click handling through ButterKnife's Finder. bind builds a
 * holder whose constructor first lets the base binder bind the shared screen views. It then looks
 * up each required view by id, stores it in the activity's field and, for clickable views,
 * attaches a debouncing listener that forwards to target.onClick. The holder keeps its own
 * reference to every view that got a listener, so that unbind can clear the activity's fields and
 * then detach each listener.
 */
package com.dorrezo.reader.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;

/**
 * LoginActivity view binder
 */
public class LoginActivity$$ViewBinder<T extends LoginActivity> extends BaseCommonActivity$$ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // All binding happens in the holder's constructor; the holder is also the Unbinder the
        // caller later calls unbind on.
        return new LoginViewBinderHolder<>(target, finder, source);
    }

    /**
     * Holds the target and the clickable views from construction until unbind, so listeners can be
     * removed from the same view objects they were set on.
     */
    protected static class LoginViewBinderHolder<T extends LoginActivity> extends ViewBinderUnbinder<T> {

        //构造器，绑定控件
        protected LoginViewBinderHolder(final T target, Finder finder, Object source) {
            // The base binder runs first, so views shared with BaseCommonActivity are bound before
            // this screen's own views.
            super(target, finder, source);
            View view;
            // findRequiredView fails with an error that includes this description if the id is
            // absent from source, so every listed view must exist in the layout.
            view = finder.findRequiredView(source, R.id.iv_login_banner, "field 'ivLoginBanner' and method 'onClick'");
            target.ivLoginBanner = finder.castView(view, R.id.iv_login_banner, "field 'ivLoginBanner'");
            loginBannerView = view;
            // A DebouncingOnClickListener drops a click that arrives before the previous one has
            // been dispatched, so a quick double tap reaches onClick once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickView) {
                    target.onClick(clickView);
                }
            });
            // Views without click handling use findRequiredViewAsType, which finds and casts in
            // one step and needs no holder field.
            target.etMobile = finder.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", EditText.class);
            target.etImageCode = finder.findRequiredViewAsType(source, R.id.et_image_code, "field 'etImageCode'", EditText.class);
            view = finder.findRequiredView(source, R.id.iv_image_code, "field 'ivImageCode' and method 'onClick'");
            target.ivImageCode = finder.castView(view, R.id.iv_image_code, "field 'ivImageCode'");
            imageCodeView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickView) {
                    target.onClick(clickView);
                }
            });
            target.llImageCode = finder.findRequiredViewAsType(source, R.id.ll_image_code, "field 'llImageCode'", LinearLayout.class);
            view = finder.findRequiredView(source, R.id.ll_weibo_login, "field 'llWeiboLogin' and method 'onClick'");
            target.llWeiboLogin = finder.castView(view, R.id.ll_weibo_login, "field 'llWeiboLogin'");
            weiboLoginView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickView) {
                    target.onClick(clickView);
                }
            });
            view = finder.findRequiredView(source, R.id.ll_weichat_login, "field 'llWeichatLogin' and method 'onClick'");
            target.llWeichatLogin = finder.castView(view, R.id.ll_weichat_login, "field 'llWeichatLogin'");
            weichatLoginView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickView) {
                    target.onClick(clickView);
                }
            });
            view = finder.findRequiredView(source, R.id.ll_qq_login, "field 'llQqLogin' and method 'onClick'");
            target.llQqLogin = finder.castView(view, R.id.ll_qq_login, "field 'llQqLogin'");
            qqLoginView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickView) {
                    target.onClick(clickView);
                }
            });
            view = finder.findRequiredView(source, R.id.ll_dorrezo_login, "field 'llDorrezoLogin' and method 'onClick'");
            target.llDorrezoLogin = finder.castView(view, R.id.ll_dorrezo_login, "field 'llDorrezoLogin'");
            dorrezoLoginView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickView) {
                    target.onClick(clickView);
                }
            });
            view = finder.findRequiredView(source, R.id.btn_mobile_login, "field 'btn_mobile_login' and method 'onClick'");
            target.btn_mobile_login = finder.castView(view, R.id.btn_mobile_login, "field 'btn_mobile_login'");
            mobileLoginView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickView) {
                    target.onClick(clickView);
                }
            });
            // The back button has no activity field, so the holder's reference is the only way
            // unbind can reach it to clear its listener.
            view = finder.findRequiredView(source, R.id.ib_left_button, "method 'onClick'");
            leftButtonView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickView) {
                    target.onClick(clickView);
                }
            });
        }

        /**
         * One field per view given a listener in the constructor; each is set there and nulled in
         * unbind.
         */
        private View loginBannerView;
        private View imageCodeView;
        private View weiboLoginView;
        private View weichatLoginView;
        private View qqLoginView;
        private View dorrezoLoginView;
        private View mobileLoginView;
        private View leftButtonView;

        @Override
        public void unbind() {
            // Taken into a local first so the activity's fields can still be reached after
            // super.unbind has run.
            T target = this.target;
            super.unbind();

            target.ivLoginBanner = null;
            target.etMobile = null;
            target.etImageCode = null;
            target.ivImageCode = null;
            target.llImageCode = null;
            target.llWeiboLogin = null;
            target.llWeichatLogin = null;
            target.llQqLogin = null;
            target.llDorrezoLogin = null;
            target.btn_mobile_login = null;

            // Each listener captures target, so clearing it stops the view from holding the
            // activity through the listener; the reference is then dropped as well.
            loginBannerView.setOnClickListener(null);
            loginBannerView = null;
            imageCodeView.setOnClickListener(null);
            imageCodeView = null;
            weiboLoginView.setOnClickListener(null);
            weiboLoginView = null;
            weichatLoginView.setOnClickListener(null);
            weichatLoginView = null;
            qqLoginView.setOnClickListener(null);
            qqLoginView = null;
            dorrezoLoginView.setOnClickListener(null);
            dorrezoLoginView = null;
            mobileLoginView.setOnClickListener(null);
            mobileLoginView = null;
            leftButtonView.setOnClickListener(null);
            leftButtonView = null;
        }
    }
}

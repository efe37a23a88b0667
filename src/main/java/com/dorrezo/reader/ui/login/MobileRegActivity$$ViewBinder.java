/*
 * Wires the registration screen's views into the activity and routes its two clicks back to it.
 * The constructor finds the four input fields and the register button, stores them on the target,
 * and gives the register button and the left header button each a debouncing click listener. The
 * two clickable views are kept here only so unbind can detach their listeners. unbind must follow
 * the constructor: the base class unbinds first, then the target's five view fields and both
 * listeners are cleared.
 */
package com.dorrezo.reader.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;

public class MobileRegActivity$$ViewBinder<T extends MobileRegActivity>
        extends BaseCommonActivity$$ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The returned object owns every lookup and listener made below; calling its unbind undoes
        // them.
        return new MobileRegBindings<>(target, finder, source);
    }

    protected static class MobileRegBindings<T extends MobileRegActivity>
            extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
        private View regMobileButtonView;
        private View leftButtonView;

        protected MobileRegBindings(final T target, Finder finder, Object source) {
            super(target, finder, source);

            // Each required lookup fails with the quoted field name when its id is missing from
            // the layout, so a layout change shows up at bind time.
            target.etRegMobile = finder.findRequiredViewAsType(source, R.id.et_reg_mobile, "field 'etRegMobile'", EditText.class);
            target.etRegSmsCode = finder.findRequiredViewAsType(source, R.id.et_reg_sms_code, "field 'etRegSmsCode'", EditText.class);
            target.etRegPsw1 = finder.findRequiredViewAsType(source, R.id.et_reg_psw1, "field 'etRegPsw1'", EditText.class);
            target.etRegPsw2 = finder.findRequiredViewAsType(source, R.id.et_reg_psw2, "field 'etRegPsw2'", EditText.class);
            // One lookup serves both the field and the click listener, so the message names both.
            View view = finder.findRequiredView(source, R.id.btn_reg_mobile, "field 'btnRegMobile' and method 'onClick'");
            target.btnRegMobile = finder.castView(view, R.id.btn_reg_mobile, "field 'btnRegMobile'");
            regMobileButtonView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    // Calls the no-argument onClick, which validates all four fields before
                    // registering.
                    target.onClick();
                }
            });
            view = finder.findRequiredView(source, R.id.ib_left_button, "method 'onClick'");
            leftButtonView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    // Passes the tapped view so the activity can switch on its id.
                    target.onClick(clicked);
                }
            });
        }

        @Override
        public void unbind() {
            // Kept in a local so the target's fields can still be cleared after the base unbind
            // has run.
            MobileRegActivity target = this.target;
            super.unbind();

            target.etRegMobile = null;
            target.etRegSmsCode = null;
            target.etRegPsw1 = null;
            target.etRegPsw2 = null;
            target.btnRegMobile = null;

            // Listeners are removed so the views no longer call back into the activity after
            // unbinding.
            regMobileButtonView.setOnClickListener(null);
            regMobileButtonView = null;
            leftButtonView.setOnClickListener(null);
            leftButtonView = null;
        }
    }
}

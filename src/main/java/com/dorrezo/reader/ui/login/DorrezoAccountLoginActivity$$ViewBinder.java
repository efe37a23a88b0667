/*
 * Wires the login screen's views into the activity and routes its two clicks back to it. The
 * constructor finds each required view in the source and stores the two input fields and the login
 * button on the target. It gives the login button and the left header button each a debouncing
 * click listener, and keeps both views here only so unbind can detach those listeners later.
 * unbind must follow the constructor: it lets the base class unbind first, then clears the
 * target's fields and both listeners.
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

public class DorrezoAccountLoginActivity$$ViewBinder<T extends DorrezoAccountLoginActivity>
        extends BaseCommonActivity$$ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The returned object owns every lookup and listener made below; calling its unbind undoes
        // them.
        return new DorrezoAccountLoginBindings<>(target, finder, source);
    }

    protected static class DorrezoAccountLoginBindings<T extends DorrezoAccountLoginActivity>
            extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
        private View loginButtonView;
        private View leftButtonView;

        protected DorrezoAccountLoginBindings(final T target, Finder finder, Object source) {
            super(target, finder, source);

            target.etDorrezoAccount = finder.findRequiredViewAsType(source, R.id.et_dorrezo_account, "field 'etDorrezoAccount'", EditText.class);
            target.etDorrezoPsw = finder.findRequiredViewAsType(source, R.id.et_dorrezo_psw, "field 'etDorrezoPsw'", EditText.class);
            // One lookup serves both the field and the click listener, and the message names both,
            // so a missing view fails with a clear reason.
            View view = finder.findRequiredView(source, R.id.btn_dorrezo_account_login, "field 'btnDorrezoAccountLogin' and method 'onClick'");
            target.btnDorrezoAccountLogin = finder.castView(view, R.id.btn_dorrezo_account_login, "field 'btnDorrezoAccountLogin'");
            loginButtonView = view;
            // The debouncing listener ignores a second tap that comes before it resets, so a
            // double tap does not start two login checks.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    // Calls the no-argument onClick, which validates the input before any login
                    // request.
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
            DorrezoAccountLoginActivity target = this.target;
            super.unbind();

            target.etDorrezoAccount = null;
            target.etDorrezoPsw = null;
            target.btnDorrezoAccountLogin = null;

            loginButtonView.setOnClickListener(null);
            loginButtonView = null;
            leftButtonView.setOnClickListener(null);
            leftButtonView = null;
        }
    }
}

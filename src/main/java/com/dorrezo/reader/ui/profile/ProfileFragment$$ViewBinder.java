/*
 * Binds a ProfileFragment to its inflated layout and undoes that binding. bind() creates a
 * ProfileBinding, whose constructor finds each required view by resource id and stores it in the
 * fragment's matching field. For the eleven clickable views it also attaches a debouncing listener
 * that forwards the click to the fragment's single onClick method. unbind() reverses both steps
 * and may run only once per binding.
 */
package com.dorrezo.reader.ui.profile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kong.app.book.R;

/**
 * ButterKnife uses this class for ProfileFragment targets, and the type parameter also accepts
 * subclasses of ProfileFragment.
 */
public class ProfileFragment$$ViewBinder<T extends com.dorrezo.reader.ui.profile.ProfileFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Finder resolves every id against source, which is the inflated root view here. The returned
    // Unbinder is the only handle that can later release these bindings.
    return new ProfileBinding<>(target, finder, source);
  }

  /**
   * Holds the target and a private reference to each view that received a listener. unbind()
   * therefore can still detach the listeners after it has nulled the target's fields.
   */
  protected static class ProfileBinding<T extends com.dorrezo.reader.ui.profile.ProfileFragment> implements Unbinder {
    protected T target;

    /**
     * Each of these eleven fields keeps the raw View that a listener was attached to. Once the
     * constructor finishes, each is non-null until unbind() clears it.
     */
    private View ivPhotoView;

    private View rlTopView;

    private View btnRegView;

    private View llMsgView;

    private View tvGoSignView;

    private View tvGoRechargeView;

    private View llRechargeRecordView;

    private View llAutoBuyView;

    private View llFeedbackView;

    private View llAboutView;

    private View llChangeView;

    /**
     * The required lookups in ButterKnife throw when an id is missing from source, so a layout
     * without any of these ids fails at bind time. The string argument names the field, or the
     * field and method, for that error message.
     */
    protected ProfileBinding(final T target, Finder finder, Object source) {
      this.target = target;

      target.tvBalance = finder.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
      target.tvSubBalance = finder.findRequiredViewAsType(source, R.id.tv_sub_balance, "field 'tvSubBalance'", TextView.class);
      // The same local variable is reused for every clickable view. Its value is copied into that
      // view's private field before the next lookup overwrites it.
      View view;
      // Each clickable view follows the same four steps: find the raw View, cast it to the field's
      // declared type with castView, keep the raw View for unbind(), and attach a listener.
      view = finder.findRequiredView(source, R.id.ivPhoto, "field 'ivPhoto' and method 'onClick'");
      target.ivPhoto = finder.castView(view, R.id.ivPhoto, "field 'ivPhoto'");
      ivPhotoView = view;
      // ButterKnife's DebouncingOnClickListener drops a click that arrives before its posted
      // re-enable runs. The same shared gate covers every debounced view, so a fast double tap
      // reaches onClick only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          // All eleven listeners pass the clicked View to the same target.onClick, which tells
          // them apart by the view id.
          target.onClick(v);
        }
      });
      target.tvNickName = finder.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tvNickName'", TextView.class);
      target.tvDeviceLogin = finder.findRequiredViewAsType(source, R.id.tv_device_login, "field 'tvDeviceLogin'", TextView.class);
      view = finder.findRequiredView(source, R.id.rlTop, "field 'rlTop' and method 'onClick'");
      target.rlTop = finder.castView(view, R.id.rlTop, "field 'rlTop'");
      rlTopView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.tvUserId = finder.findRequiredViewAsType(source, R.id.tv_user_id, "field 'tvUserId'", TextView.class);
      view = finder.findRequiredView(source, R.id.btnReg, "field 'btnReg' and method 'onClick'");
      target.btnReg = finder.castView(view, R.id.btnReg, "field 'btnReg'");
      btnRegView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.tvMsgCount = finder.findRequiredViewAsType(source, R.id.tvMsgCount, "field 'tvMsgCount'", TextView.class);
      view = finder.findRequiredView(source, R.id.ll_msg, "field 'llMsg' and method 'onClick'");
      target.llMsg = finder.castView(view, R.id.ll_msg, "field 'llMsg'");
      llMsgView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.tvSignStatus = finder.findRequiredViewAsType(source, R.id.tv_sign_flag, "field 'tvSignStatus'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_go_sign, "field 'tvGoSign' and method 'onClick'");
      target.tvGoSign = finder.castView(view, R.id.tv_go_sign, "field 'tvGoSign'");
      tvGoSignView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_go_recharge, "field 'tvGoRecharge' and method 'onClick'");
      target.tvGoRecharge = finder.castView(view, R.id.tv_go_recharge, "field 'tvGoRecharge'");
      tvGoRechargeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_recharge_record, "field 'llRechargeRecord' and method 'onClick'");
      target.llRechargeRecord = finder.castView(view, R.id.ll_recharge_record, "field 'llRechargeRecord'");
      llRechargeRecordView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_auto_buy, "field 'llAutoBuy' and method 'onClick'");
      target.llAutoBuy = finder.castView(view, R.id.ll_auto_buy, "field 'llAutoBuy'");
      llAutoBuyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_feedback, "field 'llFeedback' and method 'onClick'");
      target.llFeedback = finder.castView(view, R.id.ll_feedback, "field 'llFeedback'");
      llFeedbackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_about, "field 'llAbout' and method 'onClick'");
      target.llAbout = finder.castView(view, R.id.ll_about, "field 'llAbout'");
      llAboutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // These four views are bound without listeners; the fragment only changes their visibility
      // or text.
      target.llStoreTab = finder.findRequiredViewAsType(source, R.id.ll_store_tab, "field 'llStoreTab'", LinearLayout.class);
      target.tvCenterTitle = finder.findRequiredViewAsType(source, R.id.tv_center_title, "field 'tvCenterTitle'", TextView.class);
      target.tvSearch = finder.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
      target.llChangeContainer = finder.findRequiredViewAsType(source, R.id.ll_change_container, "field 'llChangeContainer'", LinearLayout.class);
      // The layout id is ll_chang, and its raw view is kept in llChangeView.
      view = finder.findRequiredView(source, R.id.ll_chang, "field 'llChang' and method 'onClick'");
      target.llChang = finder.castView(view, R.id.ll_chang, "field 'llChang'");
      llChangeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }

    /**
     * Calling this a second time throws, because the first call leaves this.target null.
     */
    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // All 22 bound fields on the fragment are nulled, including those that never had a listener.
      target.tvBalance = null;
      target.tvSubBalance = null;
      target.ivPhoto = null;
      target.tvNickName = null;
      target.tvDeviceLogin = null;
      target.rlTop = null;
      target.tvUserId = null;
      target.btnReg = null;
      target.tvMsgCount = null;
      target.llMsg = null;
      target.tvSignStatus = null;
      target.tvGoSign = null;
      target.tvGoRecharge = null;
      target.llRechargeRecord = null;
      target.llAutoBuy = null;
      target.llFeedback = null;
      target.llAbout = null;
      target.llStoreTab = null;
      target.tvCenterTitle = null;
      target.tvSearch = null;
      target.llChangeContainer = null;
      target.llChang = null;

      // The listeners are detached through the privately kept views, because the target fields
      // were already nulled above.
      ivPhotoView.setOnClickListener(null);
      ivPhotoView = null;
      rlTopView.setOnClickListener(null);
      rlTopView = null;
      btnRegView.setOnClickListener(null);
      btnRegView = null;
      llMsgView.setOnClickListener(null);
      llMsgView = null;
      tvGoSignView.setOnClickListener(null);
      tvGoSignView = null;
      tvGoRechargeView.setOnClickListener(null);
      tvGoRechargeView = null;
      llRechargeRecordView.setOnClickListener(null);
      llRechargeRecordView = null;
      llAutoBuyView.setOnClickListener(null);
      llAutoBuyView = null;
      llFeedbackView.setOnClickListener(null);
      llFeedbackView = null;
      llAboutView.setOnClickListener(null);
      llAboutView = null;
      llChangeView.setOnClickListener(null);
      llChangeView = null;

      // Clearing target marks this binding as spent, and the null check at the top of unbind()
      // relies on it.
      this.target = null;
    }
  }
}

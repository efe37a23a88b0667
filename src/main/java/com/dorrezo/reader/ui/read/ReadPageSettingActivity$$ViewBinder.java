/*
 * Connects a ReadPageSettingActivity to its layout through ButterKnife. bind creates a Binding,
 * and its constructor looks up each required view in source and stores it in the activity's
 * matching field. For twelve clickable views it also installs a listener that forwards to the
 * activity's single onClick(View). The Binding keeps its own reference to each clickable view so
 * that unbind can later null the activity fields and detach those listeners. The base binding's
 * constructor runs first with the same arguments.
 */
package com.dorrezo.reader.ui.read;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.common.BaseCommonActivity$$ViewBinder;

public class ReadPageSettingActivity$$ViewBinder<T extends ReadPageSettingActivity> extends BaseCommonActivity$$ViewBinder<T> {
  /**
   * Each call creates a new Binding, so every bind of an activity gets its own unbinder that holds
   * its own view references.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<>(target, finder, source);
  }

  /**
   * The super constructor runs before any lookup here, and the super unbind runs before this class
   * clears its own fields.
   */
  protected static class Binding<T extends ReadPageSettingActivity> extends BaseCommonActivity$$ViewBinder.ViewBinderUnbinder<T> {
    /**
     * There is one saved clickable view per listener installed below. The ImageViews and rlAutoBuy
     * get no listener, so they have no saved copy.
     */
    private View viewBtnAutoBuy;

    private View viewBtnScreenTurn;

    private View viewBtnAudioTurn;

    private View viewBtnTimeSys;

    private View viewBtnTimeFive;

    private View viewBtnTimeThirty;

    private View viewBtnTimeForever;

    private View viewLlStyle1;

    private View viewLlStyle2;

    private View viewLlStyle3;

    private View viewLlStyle4;

    private View viewLlStyle5;

    /**
     * findRequiredView throws an exception built from the description string when the id is absent
     * from source, so a layout missing any of these ids cannot be bound at all.
     */
    protected Binding(final T target, Finder finder, Object source) {
      super(target, finder, source);

      View view;
      view = finder.findRequiredView(source, R.id.btnAutoBuy, "field 'btnAutoBuy' and method 'onClick'");
      // castView casts the found view to the field's type, here Button. A layout where this id
      // belongs to another widget fails here, at bind time, rather than at first use.
      target.btnAutoBuy = finder.castView(view, R.id.btnAutoBuy, "field 'btnAutoBuy'");
      viewBtnAutoBuy = view;
      // DebouncingOnClickListener filters rapid repeated clicks before doClick runs. Every
      // clickable view routes to the same target.onClick, which tells them apart by view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // rlAutoBuy is only looked up and typed, with no click handling; the activity changes its
      // visibility itself.
      target.rlAutoBuy = finder.findRequiredViewAsType(source, R.id.rlAutoBuy, "field 'rlAutoBuy'", RelativeLayout.class);
      // The same steps repeat for each clickable view: find it, cast it into the activity field,
      // save it in this Binding, then attach the forwarding listener.
      view = finder.findRequiredView(source, R.id.btnScreenTurn, "field 'btnScreenTurn' and method 'onClick'");
      target.btnScreenTurn = finder.castView(view, R.id.btnScreenTurn, "field 'btnScreenTurn'");
      viewBtnScreenTurn = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.btnAudioTurn, "field 'btnAudioTurn' and method 'onClick'");
      target.btnAudioTurn = finder.castView(view, R.id.btnAudioTurn, "field 'btnAudioTurn'");
      viewBtnAudioTurn = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.btnTimeSys, "field 'btnTimeSys' and method 'onClick'");
      target.btnTimeSys = finder.castView(view, R.id.btnTimeSys, "field 'btnTimeSys'");
      viewBtnTimeSys = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.btnTimeFive, "field 'btnTimeFive' and method 'onClick'");
      target.btnTimeFive = finder.castView(view, R.id.btnTimeFive, "field 'btnTimeFive'");
      viewBtnTimeFive = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.btnTimeThirty, "field 'btnTimeThirty' and method 'onClick'");
      target.btnTimeThirty = finder.castView(view, R.id.btnTimeThirty, "field 'btnTimeThirty'");
      viewBtnTimeThirty = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.btnTimeForever, "field 'btnTimeForever' and method 'onClick'");
      target.btnTimeForever = finder.castView(view, R.id.btnTimeForever, "field 'btnTimeForever'");
      viewBtnTimeForever = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // Each style row pairs an ImageView, which shows the check mark, with a LinearLayout that
      // takes the click, so a tap anywhere on the row selects that style.
      target.ivStyle1 = finder.findRequiredViewAsType(source, R.id.ivStyle1, "field 'ivStyle1'", ImageView.class);
      view = finder.findRequiredView(source, R.id.llStyle1, "field 'llStyle1' and method 'onClick'");
      target.llStyle1 = finder.castView(view, R.id.llStyle1, "field 'llStyle1'");
      viewLlStyle1 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.ivStyle2 = finder.findRequiredViewAsType(source, R.id.ivStyle2, "field 'ivStyle2'", ImageView.class);
      view = finder.findRequiredView(source, R.id.llStyle2, "field 'llStyle2' and method 'onClick'");
      target.llStyle2 = finder.castView(view, R.id.llStyle2, "field 'llStyle2'");
      viewLlStyle2 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.ivStyle3 = finder.findRequiredViewAsType(source, R.id.ivStyle3, "field 'ivStyle3'", ImageView.class);
      view = finder.findRequiredView(source, R.id.llStyle3, "field 'llStyle3' and method 'onClick'");
      target.llStyle3 = finder.castView(view, R.id.llStyle3, "field 'llStyle3'");
      viewLlStyle3 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.ivStyle4 = finder.findRequiredViewAsType(source, R.id.ivStyle4, "field 'ivStyle4'", ImageView.class);
      view = finder.findRequiredView(source, R.id.llStyle4, "field 'llStyle4' and method 'onClick'");
      target.llStyle4 = finder.castView(view, R.id.llStyle4, "field 'llStyle4'");
      viewLlStyle4 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.ivStyle5 = finder.findRequiredViewAsType(source, R.id.ivStyle5, "field 'ivStyle5'", ImageView.class);
      view = finder.findRequiredView(source, R.id.llStyle5, "field 'llStyle5' and method 'onClick'");
      target.llStyle5 = finder.castView(view, R.id.llStyle5, "field 'llStyle5'");
      viewLlStyle5 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }

    @Override
    public void unbind() {
      // The target is held in a local before the base unbind runs, and all the activity fields
      // below are cleared through it.
      T target = this.target;

      super.unbind();

      // Nulling the activity fields drops its references to the views, so any activity code that
      // touches them after unbind will meet null.
      target.btnAutoBuy = null;
      target.rlAutoBuy = null;
      target.btnScreenTurn = null;
      target.btnAudioTurn = null;
      target.btnTimeSys = null;
      target.btnTimeFive = null;
      target.btnTimeThirty = null;
      target.btnTimeForever = null;
      target.ivStyle1 = null;
      target.llStyle1 = null;
      target.ivStyle2 = null;
      target.llStyle2 = null;
      target.ivStyle3 = null;
      target.llStyle3 = null;
      target.ivStyle4 = null;
      target.llStyle4 = null;
      target.ivStyle5 = null;
      target.llStyle5 = null;

      // Each listener is detached before its saved view is cleared, because setOnClickListener
      // needs the view. Once cleared these fields are null, so unbind is meant to run once per
      // Binding.
      viewBtnAutoBuy.setOnClickListener(null);
      viewBtnAutoBuy = null;
      viewBtnScreenTurn.setOnClickListener(null);
      viewBtnScreenTurn = null;
      viewBtnAudioTurn.setOnClickListener(null);
      viewBtnAudioTurn = null;
      viewBtnTimeSys.setOnClickListener(null);
      viewBtnTimeSys = null;
      viewBtnTimeFive.setOnClickListener(null);
      viewBtnTimeFive = null;
      viewBtnTimeThirty.setOnClickListener(null);
      viewBtnTimeThirty = null;
      viewBtnTimeForever.setOnClickListener(null);
      viewBtnTimeForever = null;
      viewLlStyle1.setOnClickListener(null);
      viewLlStyle1 = null;
      viewLlStyle2.setOnClickListener(null);
      viewLlStyle2 = null;
      viewLlStyle3.setOnClickListener(null);
      viewLlStyle3 = null;
      viewLlStyle4.setOnClickListener(null);
      viewLlStyle4 = null;
      viewLlStyle5.setOnClickListener(null);
      viewLlStyle5 = null;
    }
  }
}

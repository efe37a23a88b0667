/*
 * Builds a popup from the rank menu layout and keeps its two items, so a screen can give both the
 * same click listener, drop the popup below an anchor view, mark which list is current and close
 * it. The listener gets both clicks, so it must tell the items apart by the view passed in.
 */
package com.dorrezo.reader.ui.webstore.web;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.kong.app.book.R;

/**
 * Drop-down under the rank title of the web page screen: the boy and girl rank lists (items
 * R.id.ll_rank_boy and R.id.ll_rank_girl), the current one shown selected.
 */
public class RankMenu {
    private final PopupWindow popupWindow;
    private final View llRankBoy;
    private final View llRankGirl;

    public RankMenu(Activity activity) {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_rank_menu, null);
        llRankBoy = content.findViewById(R.id.ll_rank_boy);
        llRankGirl = content.findViewById(R.id.ll_rank_girl);
        // Focusable, so the popup takes touches and the back key dismisses it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A fully transparent background, with outside touches allowed, lets a tap outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        llRankBoy.setOnClickListener(listener);
        llRankGirl.setOnClickListener(listener);
    }

    public void showAt(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Only the items' selected state changes, so their drawables show which list is current; after
     * either call exactly one item is selected.
     */
    public void showBoySelected() {
        llRankBoy.setSelected(true);
        llRankGirl.setSelected(false);
    }

    public void showGirlSelected() {
        llRankBoy.setSelected(false);
        llRankGirl.setSelected(true);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}

package com.dorrezo.reader.ui.shelf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.kong.app.book.R;

/**
 * The shelf's drop-down menu: manage the shelf, recently read and local import. Its entries report
 * their clicks, by view id, to the listener set.
 */
public class ShelfPopupMenu {

    private static final int[] ITEM_IDS = {R.id.ll_manage_book_shelf, R.id.ll_last_read, R.id.ll_local_import};

    private View contentView;
    private PopupWindow popupWindow;

    public ShelfPopupMenu(Activity activity) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_shelf_menu, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        for (int id : ITEM_IDS) {
            contentView.findViewById(id).setOnClickListener(listener);
        }
    }

    /** Shows the menu below the anchor. */
    public void showAt(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}

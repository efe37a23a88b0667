package com.dorrezo.reader.ui.read.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.kong.app.book.R;

/**
 * The reader's "more" menu under the menu's more button: comment, share, reward, chapter error
 * report, reload the chapter.
 */
public class ReadMenu {

    private static final int[] ITEM_IDS = {R.id.ll_menu_comment, R.id.ll_menu_share, R.id.ll_menu_reward,
            R.id.ll_menu_feedback, R.id.ll_menu_refresh};

    private final View contentView;

    private final PopupWindow window;

    public ReadMenu(Activity activity, View.OnClickListener listener) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_read_more, null);
        for (int id : ITEM_IDS) {
            contentView.findViewById(id).setOnClickListener(listener);
        }
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
    }

    /**
     * Shows whether the book is free for a limited time.
     */
    public void setLimitedFree(boolean limitedFree) {
        contentView.findViewById(R.id.tvLimitedFree).setVisibility(limitedFree ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the menu below {@code anchor}.
     */
    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}

/*
 * Adds a shared title bar to BaseActivity: five views marked for ButterKnife binding, plus a
 * setter for the left title text.
 */
package com.dorrezo.reader.ui.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.kong.app.book.R;

public abstract class BaseCommonActivity extends BaseActivity {
    @BindView(R.id.ib_left_button)
    public ImageButton ibLeftButton;
    @BindView(R.id.tv_left_title)
    public TextView tvLeftTitle;
    @BindView(R.id.title_left)
    public LinearLayout titleLeft;
    @BindView(R.id.tv_center_title)
    public TextView tvCenterTitle;
    @BindView(R.id.ib_right_button)
    public ImageButton ibRightButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Changes the text only when the view is bound, currently visible and given a non-empty title;
     * a null or empty title leaves the old text in place, and the fields stay null until a binder
     * fills them.
     */
    public void setTvLeftTitle(String leftTitle) {
        if (tvLeftTitle != null && tvLeftTitle.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(leftTitle)) {
                tvLeftTitle.setText(leftTitle);
            }
        }
    }
}

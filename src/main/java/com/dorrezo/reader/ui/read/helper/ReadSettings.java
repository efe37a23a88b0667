/*
 * Shows the auto-read popup at the bottom of the screen and sends its slower, faster and exit taps
 * to one listener. It also displays the speed the caller passes. Whether auto-read goes on after
 * it is dismissed is left to AutoReadPopup.
 */
package com.dorrezo.reader.ui.read.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.read.popup.AutoReadPopup;
import com.dorrezo.reader.ui.read.popup.OnPopupCloseListener;
import com.dorrezo.reader.ui.read.popup.OnPopupHideListener;
import com.dorrezo.reader.ui.read.popup.OnPopupShowListener;

/**
 * The auto-read popup: slower, faster, leave auto-read.
 */
public class ReadSettings extends AutoReadPopup {

    private final TextView tvSpeed;

    /**
     * Sized to its content and anchored at the bottom of the activity window.
     */
    public ReadSettings(Context context, OnPopupShowListener showListener, OnPopupHideListener hideListener,
                        OnPopupCloseListener closeListener) {
        super(context, R.layout.popup_auto_read, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM,
                showListener, hideListener, closeListener);
        tvSpeed = (TextView) contentView.findViewById(R.id.tvSpeed);
    }

    public void setClickListener(View.OnClickListener listener) {
        setClickListener(listener, R.id.btnReduceSpeed, R.id.btnIncreaseSpeed, R.id.llAutoReadExit);
    }

    /**
     * Shows the speed, 1..100.
     */
    public void setSpeed(int speed) {
        // The number is shown as given; nothing here checks it against a range.
        tvSpeed.setText(String.valueOf(speed));
    }
}

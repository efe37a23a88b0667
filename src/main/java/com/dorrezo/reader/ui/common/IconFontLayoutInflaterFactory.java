/*
 * Layout inflater factory that lets AppCompat create each view and then gives every TextView,
 * including subclasses such as Button, the font from iconfont/iconfont.ttf in assets.
 */
package com.dorrezo.reader.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatDelegate;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 自定义模拟的控件设置 字体字样 以便使用iconFont
 */
public class IconFontLayoutInflaterFactory implements LayoutInflaterFactory {

    /**
     * Loaded from assets by the first instance and then shared by every later instance in the
     * process.
     */
    private static Typeface iconTypeface;

    AppCompatDelegate appCompatDelegate;

    public IconFontLayoutInflaterFactory(Context context, AppCompatDelegate appCompatDelegate) {
        if (iconTypeface == null){
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf");
        }
        this.appCompatDelegate = appCompatDelegate;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // If AppCompat returns null, the instanceof test fails and null is returned, so the
        // inflater falls back to creating the view itself.
        View view = appCompatDelegate.createView(parent, name, context, attrs);
        if (view instanceof TextView){
            ((TextView)view).setTypeface(iconTypeface);
        }

        return view;
    }
}

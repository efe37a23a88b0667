/*
 * A ProgressWebView subclass that adds only the two-argument constructor used for inflation.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 书城中需要一个带进度条的webview
 */
public class WebStoreWebView extends ProgressWebView {

	public WebStoreWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}

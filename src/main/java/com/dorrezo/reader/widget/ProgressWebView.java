/*
 * Shows page-load progress as a thin bar over the top edge of a WebView and passes scroll deltas
 * to an optional listener. The constructor adds the bar as a child and installs a WebChromeClient
 * whose progress callback shows, fades and hides it. updateProgress applies the same rules when
 * called directly.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.kong.app.book.R;
import com.dorrezo.reader.utils.DensityUtil;

public class ProgressWebView extends WebView {

    public interface ScrollListener {
        void onScrolled(int deltaY, int deltaX);
    }

    private ProgressBar progressBar;
    private ScrollListener scrollListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The horizontal style gives a determinate bar, and a max of 100 matches the 0–100
        // progress that WebChromeClient reports.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        progressBar.setMax(100);
        // Absolute layout params at x 0, y 0 pin the bar to the WebView's top-left corner, full
        // width and 5 dp tall.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 5.0F), 0, 0));
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_states));
        this.addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
    }

    public void setObservableScrollListener(ScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    public void updateProgress(WebView view, int newProgress) {
        // A value of 100 means the load finished, so the bar is hidden without its value being
        // updated.
        if (newProgress == 100) {
            progressBar.setVisibility(GONE);
        } else {
            // A new load after a finished one brings the bar back at full opacity, undoing the
            // fade left by the last load.
            if (progressBar.getVisibility() == GONE) {
                progressBar.setVisibility(VISIBLE);
                progressBar.setAlpha(1F);
            }

            // Over the last tenth the bar fades: 90 gives alpha 1.0, 95 gives 0.5 and 99 gives
            // 0.1.
            if (newProgress >= 90 && newProgress < 100) {
                float alpha = (100 - newProgress) / 10F;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    // Before Honeycomb, View.setAlpha is not available, so the alpha of the
                    // background drawable is set instead.
                    progressBar.getBackground().setAlpha((int) (alpha * 25.5));
                } else {
                    progressBar.setAlpha(alpha);
                }
            }
            progressBar.setProgress(newProgress);
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setAlpha(1F);
                }

                if (newProgress >= 90 && newProgress < 100) {
                    float alpha = (100 - newProgress) / 10F;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        progressBar.getBackground().setAlpha((int) (alpha * 25.5));
                    } else {
                        progressBar.setAlpha(alpha);
                    }
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Arguments go vertical first: scrolling from y 100 to y 140 with no horizontal move
        // reports onScrolled(40, 0).
        if (scrollListener != null) {
            scrollListener.onScrolled(t - oldt, l - oldl);
        }
    }
}

package com.dorrezo.reader.service.draw;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.ReadSettings;
import com.dorrezo.reader.service.separate.SeparateFileService;

import java.io.File;
import java.util.List;

/**
 * Draws one reader page into a bitmap of exactly width x height: the cover (book name, author,
 * app icon and name) or a page of text (chapter title, the page's lines, battery, time,
 * progress and the bookmark mark), on the background of the current style. It keeps no state,
 * so the reader may call it from several threads.
 */
public class PageDrawer {

    /** Side margin of the page, in dp. */
    static final float MARGIN_DP = 16f;

    /** Height of the title band above the text, in dp. */
    static final float HEADER_DP = 36f;

    /** Height of the footer band below the text, in dp. */
    static final float FOOTER_DP = 32f;

    /** Line height as a multiple of the text size. */
    static final float LINE_SPACING = 1.5f;

    public static Bitmap draw(DrawParams params) {
        Bitmap bitmap = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Resources res = App.getInstance().getResources();
        canvas.drawColor(res.getColor(ReadSettings.getInstance().getBackgroundColorRes()));
        int textColor = res.getColor(ReadSettings.getInstance().getTextColorRes());
        if (params.cover != null) {
            drawCover(canvas, res, params, textColor);
        } else if (params.content != null) {
            drawContent(canvas, res, params, textColor);
        }
        return bitmap;
    }

    /**
     * The paint of the page text in the current font and size. SeparateFileService breaks lines
     * with it, so what it fits is what is drawn.
     */
    public static Paint textPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(ReadSettings.getInstance().getFont());
        paint.setTextSize(ReadSettings.getInstance().getFontSize() * density());
        return paint;
    }

    public static float lineHeight(Paint textPaint) {
        return textPaint.getTextSize() * LINE_SPACING;
    }

    /** The area the page's lines fill on a page of the given size. */
    public static Rect textArea(int width, int height) {
        float d = density();
        return new Rect((int) (MARGIN_DP * d), (int) (HEADER_DP * d),
                width - (int) (MARGIN_DP * d), height - (int) (FOOTER_DP * d));
    }

    private static float density() {
        return ReadSettings.ScreenHolder.getInstance().getDensity();
    }

    private static void drawCover(Canvas canvas, Resources res, DrawParams params, int textColor) {
        float d = density();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        float centerX = params.width / 2f;

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(26 * d);
        canvas.drawText(text(params.cover.name), centerX, params.height / 3f, paint);

        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(16 * d);
        canvas.drawText(text(params.cover.author), centerX, params.height / 3f + 40 * d, paint);

        float appNameY = params.height - 40 * d;
        Bitmap icon = params.cover.icon != 0 ? BitmapFactory.decodeResource(res, params.cover.icon) : null;
        if (icon != null) {
            int size = (int) (48 * d);
            int left = (int) (centerX - size / 2f);
            int top = (int) (appNameY - 24 * d - size);
            canvas.drawBitmap(icon, null, new Rect(left, top, left + size, top + size), null);
        }
        paint.setTextSize(14 * d);
        canvas.drawText(text(params.cover.appName), centerX, appNameY, paint);
    }

    private static void drawContent(Canvas canvas, Resources res, DrawParams params, int textColor) {
        float d = density();
        DrawParams.Content content = params.content;
        Rect area = textArea(params.width, params.height);

        Paint small = new Paint(Paint.ANTI_ALIAS_FLAG);
        small.setColor(textColor);
        small.setTextSize(12 * d);
        canvas.drawText(text(content.title), area.left, HEADER_DP * d / 2 + 6 * d, small);

        if (content.markRes != 0) {
            Bitmap mark = BitmapFactory.decodeResource(res, content.markRes);
            if (mark != null) {
                int size = (int) (24 * d);
                canvas.drawBitmap(mark, null, new Rect(params.width - area.left - size, 0, params.width - area.left, size), null);
            }
        }

        Paint paint = textPaint();
        paint.setColor(textColor);
        float lineHeight = lineHeight(paint);
        List<String> lines = SeparateFileService.readPage(new File(content.separateInfoFilePath));
        float baseline = area.top + paint.getTextSize();
        for (String line : lines) {
            canvas.drawText(stripLineEnd(line), area.left, baseline, paint);
            baseline += lineHeight;
        }

        float footerY = params.height - FOOTER_DP * d / 2 + 4 * d;
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setColor(textColor);
        outline.setStyle(Paint.Style.STROKE);
        float batteryW = 22 * d;
        float batteryH = 10 * d;
        float batteryTop = footerY - batteryH;
        canvas.drawRect(area.left, batteryTop, area.left + batteryW, footerY, outline);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(textColor);
        float level = Math.max(0f, Math.min(1f, content.batteryValue));
        canvas.drawRect(area.left + 2 * d, batteryTop + 2 * d, area.left + 2 * d + (batteryW - 4 * d) * level, footerY - 2 * d, fill);
        canvas.drawText(text(content.time), area.left + batteryW + 8 * d, footerY, small);

        small.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text(content.progress), area.right, footerY, small);
    }

    private static String stripLineEnd(String line) {
        int end = line.length();
        while (end > 0 && (line.charAt(end - 1) == '\n' || line.charAt(end - 1) == '\r')) {
            end--;
        }
        return line.substring(0, end);
    }

    private static String text(String s) {
        return s != null ? s : "";
    }
}

/*
 * Shows the reader's fonts as inflated rows in `llFontList`, each in one of four states: Download,
 * Downloading, Use or Used. `onCreate` reads the font in use from `ChapterCache` and adds a
 * built-in default row with id "0". It then fills the rest from a cached `fontlist.json` or asks
 * `FontDownloader` to fetch the list. Later, rows are found again by tag. The row view carries its
 * `FontResponse` and the inner `llContainer` carries its download URL. Choosing a font clears
 * every other row's Used mark and stores the id under `FONT_ID` in prefs.
 */
package com.dorrezo.reader.ui.font;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kong.app.book.R;
import com.dorrezo.reader.api.response.FontResponse;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.IdParser;
import com.dorrezo.reader.utils.ImageLoader;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.StoragePaths;

import java.io.File;
import java.util.List;

public class FontListActivity extends BaseCommonActivity {

    @BindView(R.id.llFontList)
    LinearLayout llFontList;

    LayoutInflater inflater;
    FontDownloader downloader;

    /**
     * Id of the font now in use. 0 matches the default row, and any other value marks the row
     * whose parsed id equals it as Used.
     */
    int fontType;

    Gson gson = new Gson();

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which still fits in an int before widening to
     * long.
     */
    final long cacheDuration = 24 * 60 * 60 * 1000;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_font_list);
        ButterKnife.bind(this);

        downloader = new FontDownloader(this);

        // This must come before `setupViews`, because the default row's Used state is decided by
        // `fontType == 0`.
        fontType = ChapterCache.getInstance().getFontType();

        // This runs before `loadFontList`, so the inflater exists and the default row is always
        // the first child.
        setupViews();

        loadFontList();
    }

    private void loadFontList() {
        // Dismissed by `getFontListSuccess` or `getFontListError`.
        showLoadingDialog("正在加载字体列表...");

        File f = new File(StoragePaths.basePath + "fontlist.json");
        if (f.exists()) {
            // Taken before getFontListSuccess writes the list back, which renews the file's time.
            long diff = Math.abs(System.currentTimeMillis() - f.lastModified());
            String sFonts = FileUtils.readFile(f);
            // The anonymous `TypeToken` keeps the generic `List<FontResponse>` type for Gson.
            // Empty file content yields null, which `getFontListSuccess` tolerates.
            List<FontResponse> fonts = gson.fromJson(sFonts, new TypeToken<List<FontResponse>>() {
            }.getType());
            getFontListSuccess(fonts);

            // the cached list is shown once more, then dropped when older than a day
            // Math.abs makes a file stamped in the future also expire once it is more than a day
            // away from now.
            if (diff > cacheDuration) {
                f.delete();
            }
        } else {
            // With no cached file, the list comes from the downloader instead.
            downloader.fetchFontList();
        }
    }

    private void setupViews() {
        ibLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        inflater = LayoutInflater.from(context);

        // Pseudo-entry for the built-in font. Its id "0" always counts as available, so the row
        // never offers a download.
        FontResponse defaultFont = new FontResponse();
        defaultFont.setId("0");
        defaultFont.setName("默认字体");
        defaultFont.setDownloadUrl("默认字体");
        addFontItem(defaultFont, fontType == 0);
    }

    /**
     * Builds one row and appends it. If `isUsedFont` is set, only `tvUsed` shows. Otherwise
     * `btnUse` shows when the id is "0" or `ChapterCache` has a font file for the parsed id, and
     * `btnDown` shows when it has neither. `btnDowning` is only shown after a download tap.
     */
    private void addFontItem(final FontResponse response, boolean isUsedFont) {
        // With a null parent, the layout params on `item_font`'s root are not applied.
        View v = inflater.inflate(R.layout.item_font, null);

        ImageView ivFont = (ImageView) v.findViewById(R.id.ivFont);
        TextView tvName = (TextView) v.findViewById(R.id.tvName);

        if (response != null) {
            // `findViewWithTag` compares tags with `equals`, so the download click and the
            // `downFont*` callbacks locate this row by this object.
            v.setTag(response);
            // The Use click looks up this inner container by URL. The buttons are then searched
            // beneath that container, not from the row itself.
            v.findViewById(R.id.llContainer).setTag(response.getDownloadUrl());
            tvName.setText(response.getName());
            if (TextUtils.isEmpty(response.getPicUrl())) {
                ImageLoader.loadResource(this, R.mipmap.ic_font_default_icon, ivFont);
            } else {
                ImageLoader.loadUrl(this, response.getPicUrl(), ivFont);
            }
        }

        if (isUsedFont) {
            v.findViewById(R.id.btnDown).setVisibility(View.GONE);
            v.findViewById(R.id.btnDowning).setVisibility(View.GONE);
            v.findViewById(R.id.btnUse).setVisibility(View.GONE);
            v.findViewById(R.id.tvUsed).setVisibility(View.VISIBLE);
        } else {
            if ("0".equals(response.getId())
                    || ChapterCache.getInstance().getFontFile(IdParser.toInt(response.getId())) != null) {
                v.findViewById(R.id.btnDown).setVisibility(View.GONE);
                v.findViewById(R.id.btnDowning).setVisibility(View.GONE);
                v.findViewById(R.id.btnUse).setVisibility(View.VISIBLE);
                v.findViewById(R.id.tvUsed).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.btnDown).setVisibility(View.VISIBLE);
                v.findViewById(R.id.btnDowning).setVisibility(View.GONE);
                v.findViewById(R.id.btnUse).setVisibility(View.GONE);
                v.findViewById(R.id.tvUsed).setVisibility(View.GONE);
            }
        }

        v.findViewById(R.id.btnDown).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The `onClick` parameter `v` is the button and hides the outer row `v`, so the
                // row is looked up again by its tag.
                final View fontItemView = llFontList.findViewWithTag(response);
                if (fontItemView.getTag() != null) {
                    final FontResponse font = (FontResponse) fontItemView.getTag();
                    downloader.downloadFont(font);
                    // Shows the Downloading indicator until `downFontSuccess` or `downFontError`
                    // resets the row.
                    fontItemView.findViewById(R.id.btnDown).setVisibility(View.GONE);
                    fontItemView.findViewById(R.id.btnDowning).setVisibility(View.VISIBLE);
                    fontItemView.findViewById(R.id.btnUse).setVisibility(View.GONE);
                    fontItemView.findViewById(R.id.tvUsed).setVisibility(View.GONE);
                }
            }
        });

        v.findViewById(R.id.btnUse).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // This first puts every tagged row back to Download or Use, dropping the old Used
                // mark, so that only this row ends up marked Used.
                refreshFontStates();
                final View fontItemView = llFontList.findViewWithTag(response.getDownloadUrl());
                if (fontItemView != null) {
                    fontItemView.findViewById(R.id.btnDown).setVisibility(View.GONE);
                    fontItemView.findViewById(R.id.btnUse).setVisibility(View.GONE);
                    fontItemView.findViewById(R.id.tvUsed).setVisibility(View.VISIBLE);
                    // The id is parsed to an int, so the default row stores 0. `fontType` itself
                    // is not changed here.
                    PrefsUtil.put(context, "FONT_ID", IdParser.toInt(response.getId()));
                }
            }
        });

        llFontList.addView(v);
    }

    /**
     * Recomputes Download or Use for every child that carries a tag, from the id "0" rule and the
     * `ChapterCache` file check. It never sets Used, and it leaves `btnDowning` untouched.
     */
    private void refreshFontStates() {
        int itemCount = llFontList.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View child = llFontList.getChildAt(i);
            Object obj = child.getTag();
            if (obj == null) {
                continue;
            }
            FontResponse item = (FontResponse) obj;
            if ("0".equals(item.getId())
                    || ChapterCache.getInstance().getFontFile(IdParser.toInt(item.getId())) != null) {
                child.findViewById(R.id.btnDown).setVisibility(View.GONE);
                child.findViewById(R.id.btnUse).setVisibility(View.VISIBLE);
                child.findViewById(R.id.tvUsed).setVisibility(View.GONE);
            } else {
                child.findViewById(R.id.btnDown).setVisibility(View.VISIBLE);
                child.findViewById(R.id.btnUse).setVisibility(View.GONE);
                child.findViewById(R.id.tvUsed).setVisibility(View.GONE);
            }
        }
    }

    @Override public void rxSubscription() {
        super.rxSubscription();
    }

    public void getFontListError() {
        pdDismisLoadingDialog();
        showToast("获取字体列表失败");
    }

    public void getFontListSuccess(List<FontResponse> list) {
        pdDismisLoadingDialog();
        // Only a non-empty list is written back, so an empty result does not overwrite an existing
        // cache file.
        if (list != null && !list.isEmpty()) {
            saveFontList(list);
        }
        if (list != null) {
            for (FontResponse font : list) {
                // For example, with `fontType` 3, the font with id "3" is added as Used and the
                // others as Use or Download.
                addFontItem(font, fontType == IdParser.toInt(font.getId()));
            }
        }
    }

    public void saveFontList(List<FontResponse> fonts) {
        FileUtils.writeFile(new File(StoragePaths.basePath + "fontlist.json"), gson.toJson(fonts));
    }

    /**
     * Finds the row by its `FontResponse` tag and switches it from Downloading to Use.
     */
    public void downFontSuccess(FontResponse response) {
        View downView = llFontList.findViewWithTag(response);
        downView.findViewById(R.id.btnDown).setVisibility(View.GONE);
        downView.findViewById(R.id.btnDowning).setVisibility(View.GONE);
        downView.findViewById(R.id.btnUse).setVisibility(View.VISIBLE);
        downView.findViewById(R.id.tvUsed).setVisibility(View.GONE);
    }

    /**
     * Puts the row back to Download so that the font can be requested again.
     */
    public void downFontError(FontResponse response) {
        View downView = llFontList.findViewWithTag(response);
        downView.findViewById(R.id.btnDown).setVisibility(View.VISIBLE);
        downView.findViewById(R.id.btnDowning).setVisibility(View.GONE);
        downView.findViewById(R.id.btnUse).setVisibility(View.GONE);
        downView.findViewById(R.id.tvUsed).setVisibility(View.GONE);
    }

    @Override public String getPageName() {
        return "字体列表";
    }
}

/*
 * Fetches the font list for FontListActivity and downloads a chosen font file by its URL. A
 * download is copied to the path ChapterCache gives for the font's numeric id, and the downloaded
 * file is then deleted. The same FontResponse is passed back on success or failure, so the
 * activity knows which font a result belongs to. List errors and download or copy failures are
 * logged before the error callback.
 */
package com.dorrezo.reader.ui.font;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.FontResponse;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.IdParser;
import com.dorrezo.reader.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.Subscriber;

/**
 * The font list from the server and font downloads, kept where ChapterCache finds a font, for
 * FontListActivity. Each download reports back the FontResponse it was given.
 */
public class FontDownloader {

    private final FontListActivity activity;

    public FontDownloader(FontListActivity activity) {
        this.activity = activity;
    }

    public void fetchFontList() {
        ApiServiceManager.getInstance().fontList().subscribe(new Subscriber<List<FontResponse>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.getInstance().log("字体列表获取失败:" + e);
                activity.getFontListError();
            }

            @Override
            public void onNext(List<FontResponse> fonts) {
                activity.getFontListSuccess(fonts);
            }
        });
    }

    public void downloadFont(final FontResponse font) {
        // downloadCover fetches any file by its URL.
        ApiServiceManager.getInstance().downloadCover(font.getDownloadUrl()).subscribe(new Subscriber<DownloadFileResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.getInstance().log("字体下载失败:" + e);
                activity.downFontError(font);
            }

            @Override
            public void onNext(DownloadFileResponse response) {
                // A response without a file is reported as a failed download.
                if (response.getFile() == null) {
                    activity.downFontError(font);
                    return;
                }
                // The target path depends on the font id, which IdParser turns into an int.
                File target = ChapterCache.getInstance().getFontPath(IdParser.toInt(font.getId()));
                try {
                    // Copy, then delete: if the copy throws, the delete is skipped and the
                    // downloaded file stays where it is.
                    FileUtils.copyFile(response.getFile(), target);
                    response.getFile().delete();
                    activity.downFontSuccess(font);
                } catch (IOException e) {
                    Logger.getInstance().log("字体保存失败:" + e);
                    activity.downFontError(font);
                }
            }
        });
    }
}

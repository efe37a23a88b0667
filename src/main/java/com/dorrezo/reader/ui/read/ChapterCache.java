package com.dorrezo.reader.ui.read;

import android.content.Context;
import android.graphics.Typeface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kong.app.book.R;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.Bookmark;
import com.dorrezo.reader.service.ReadSettings;
import com.dorrezo.reader.service.separate.SeparateFileService;
import com.dorrezo.reader.utils.BitmapStore;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A book's files on this device and the reader's settings.
 * <p>
 * Files: under {@code basePath/chapter/<bookId>/}, the chapter list as the server sends it
 * ({@code chapters.json}, a JSON array of ChapterResponse from chapter 1) and one text file per
 * chapter ({@code <N>.txt}, UTF-8, taken from the server's zip). Page-info files of the split
 * pages go to the page cache, {@code bookDir/<bookId>/<page key>}, which is removed whenever the
 * reader closes the book. Chapter 0 is the cover.
 * <p>
 * Pages: what SeparateFileService last recorded for a chapter, valid while the page size, font
 * and font size it was split with are still in use.
 */
public class ChapterCache {

    private static final int DEFAULT_FONT_SIZE = 18;

    private static ChapterCache instance;

    /** Bookmark marks drawn on a page, by bookmark style 1 to 5. */
    public final int[] markResIds = {R.drawable.read_mark1, R.drawable.read_mark2, R.drawable.read_mark3,
            R.drawable.read_mark4, R.drawable.read_mark5};

    private final Map<String, List<Integer>> pageWords = new HashMap<String, List<Integer>>();

    private final Map<String, String> pageLayouts = new HashMap<String, String>();

    private final Gson gson = new Gson();

    private int turnType = 1;

    public static synchronized ChapterCache getInstance() {
        if (instance == null) {
            instance = new ChapterCache();
            instance.reloadConfig();
        }
        return instance;
    }

    private Context context() {
        return App.getInstance();
    }

    // ----- settings -----

    /**
     * Reads the reader's preferences again (font size, background, font, turn type).
     */
    public void reloadConfig() {
        ReadSettings settings = ReadSettings.getInstance();
        settings.setFontSize(PrefsUtil.get(context(), "FONT_SIZE", DEFAULT_FONT_SIZE));
        settings.setBgStyle(PrefsUtil.get(context(), "BG_STYLE", 0));
        settings.setFont(getFont());
        turnType = PrefsUtil.get(context(), "TURN_TYPE", 1);
    }

    public int getFontSize() {
        return ReadSettings.getInstance().getFontSize();
    }

    public int getBgStyle() {
        return ReadSettings.getInstance().getBgStyle();
    }

    /** 1 cover, 2 fade, 3 none, 4 piece, 5 simulate. */
    public int getTurnType() {
        return turnType;
    }

    public void setTurnType(int turnType) {
        this.turnType = turnType;
        PrefsUtil.put(context(), "TURN_TYPE", turnType);
    }

    /** Id of the chosen font, 0 for the built-in one. */
    public int getFontType() {
        return PrefsUtil.get(context(), "FONT_ID", 0);
    }

    /**
     * The chosen font; the built-in one when it is 0 or its file is missing.
     */
    public Typeface getFont() {
        File fontFile = getFontFile(getFontType());
        if (fontFile != null) {
            try {
                return Typeface.createFromFile(fontFile);
            } catch (RuntimeException e) {
                Logger.getInstance().log("字体无法加载:" + fontFile);
            }
        }
        return Typeface.DEFAULT;
    }

    /**
     * Where a downloaded font is kept.
     */
    public File getFontPath(int fontId) {
        return new File(StoragePaths.basePath + "font" + File.separator + fontId + ".ttf");
    }

    /**
     * @return the downloaded font file, or null when it is not downloaded (or is the built-in 0)
     */
    public File getFontFile(int fontId) {
        File file = getFontPath(fontId);
        return fontId != 0 && file.exists() ? file : null;
    }

    /**
     * Identifies the page layout in use: pages split under another one are split again.
     */
    public String getLayoutKey() {
        ReadSettings.ScreenHolder screen = ReadSettings.ScreenHolder.getInstance();
        return getFontSize() + "/" + getFontType() + "/" + screen.getScreenWidth() + "x" + screen.getScreenHeight();
    }

    // ----- book files -----

    private String bookPath(String bookId) {
        return StoragePaths.basePath + "chapter" + File.separator + bookId + File.separator;
    }

    public String getChapterListPath(String bookId) {
        return bookPath(bookId) + "chapters.json";
    }

    public String getChapterPath(String bookId, String chap) {
        return bookPath(bookId) + chap + ".txt";
    }

    public boolean isChapterCached(String bookId, String chap) {
        return new File(getChapterPath(bookId, chap)).exists();
    }

    /**
     * Keeps a chapter list file the server sent.
     */
    public void saveChapterList(String bookId, File downloaded) throws IOException {
        FileUtils.copyFile(downloaded, new File(getChapterListPath(bookId)));
        downloaded.delete();
    }

    /**
     * Keeps the chapters of a zip the server sent (one "N.txt" per chapter).
     *
     * @return the chapter numbers it held
     */
    public List<String> saveChapters(String bookId, File zip) throws IOException {
        List<String> chapters = new ArrayList<String>();
        ZipFile zipFile = new ZipFile(zip);
        try {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || !name.endsWith(".txt")) {
                    continue;
                }
                String chap = name.substring(0, name.length() - ".txt".length());
                File target = new File(getChapterPath(bookId, chap));
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    FileUtils.copy(in, out);
                } finally {
                    out.close();
                    in.close();
                }
                chapters.add(chap);
            }
        } finally {
            zipFile.close();
        }
        zip.delete();
        return chapters;
    }

    /**
     * @return the chapter list, or null when it is not downloaded
     */
    public List<ChapterResponse> getChapterList(String bookId) {
        File file = new File(getChapterListPath(bookId));
        if (!file.exists()) {
            return null;
        }
        try {
            return gson.fromJson(FileUtils.readFile(file), new TypeToken<List<ChapterResponse>>() {
            }.getType());
        } catch (RuntimeException e) {
            Logger.getInstance().log("目录无法读取:" + bookId);
            return null;
        }
    }

    /**
     * Removes the book's chapter list and chapters, so that they are fetched again.
     */
    public void clearBookCache(String bookId) {
        FileUtils.deleteFile(new File(bookPath(bookId)));
    }

    public File getCoverFile(String bookId) {
        return new File(StoragePaths.cacheDir, bookId + ".cover");
    }

    public List<Bookmark> getBookmarks(String bookId) {
        return Bookmark.query(bookId, UserSession.getUserId());
    }

    /**
     * @param chapters the chapter list, may be null
     * @return the chapter's title, "" for the cover or when unknown
     */
    public String getChapterTitle(int chap, List<ChapterResponse> chapters) {
        if (chapters == null || chap < 1 || chap > chapters.size() || chapters.get(chap - 1).getTitle() == null) {
            return "";
        }
        return chapters.get(chap - 1).getTitle();
    }

    /**
     * Chapters to fetch ahead: the free ones just before and after the current one that are
     * not here yet.
     */
    public List<String> getChaptersToDownload(String bookId, int current, int freeChapterCount, int chapterCount) {
        List<String> ids = new ArrayList<String>();
        int[] around = {current + 1, current + 2, current - 1};
        for (int chap : around) {
            if (chap >= 1 && chap <= chapterCount && chap <= freeChapterCount && !isChapterCached(bookId, String.valueOf(chap))) {
                ids.add(String.valueOf(chap));
            }
        }
        return ids;
    }

    /**
     * @return the free chapters of the book (price "0" in the chapter list; every chapter of a
     * limited-free book) that are not here yet, or null when all are
     */
    public String[] getChaptersToDownload(String bookId, int chapterCount) {
        List<String> ids = new ArrayList<String>();
        List<ChapterResponse> chapters = getChapterList(bookId);
        List<BookInfo> books = BookInfo.queryById(bookId);
        boolean limitedFree = !books.isEmpty() && books.get(0).getFreeType() == 1;
        for (int chap = 1; chap <= chapterCount; chap++) {
            boolean free = limitedFree || (chapters != null && chap <= chapters.size() && "0".equals(chapters.get(chap - 1).getPrice()));
            if (free && !isChapterCached(bookId, String.valueOf(chap))) {
                ids.add(String.valueOf(chap));
            }
        }
        return ids.isEmpty() ? null : ids.toArray(new String[ids.size()]);
    }

    // ----- pages -----

    private String pageKey(String bookId, String chap) {
        return bookId + "/" + chap;
    }

    /**
     * Records a chapter's split (see SeparateFileService for pageWords).
     */
    public synchronized void putPageWords(String bookId, String chap, List<Integer> words, String layoutKey) {
        pageWords.put(pageKey(bookId, chap), words);
        pageLayouts.put(pageKey(bookId, chap), layoutKey);
    }

    /**
     * @return the end words of the chapter's pages, or null when it is not split for the layout
     * in use
     */
    public synchronized List<Integer> getPageWords(String bookId, String chap) {
        String key = pageKey(bookId, chap);
        if (!getLayoutKey().equals(pageLayouts.get(key))) {
            return null;
        }
        return pageWords.get(key);
    }

    /** The chapter's page count, -1 until it is split. */
    public int getPageCount(String bookId, String chap) {
        List<Integer> words = getPageWords(bookId, chap);
        return words != null ? words.size() : -1;
    }

    public File getPageInfoFile(String bookId, String chap, String page) {
        return new File(StoragePaths.bookDir + bookId + File.separator + BitmapStore.getKey(bookId, chap, page));
    }

    public boolean hasPageInfo(String bookId, String chap, String page) {
        return getPageWords(bookId, chap) != null && getPageInfoFile(bookId, chap, page).exists();
    }

    public String getPageText(String bookId, String chap, String page) {
        StringBuilder text = new StringBuilder();
        for (String line : SeparateFileService.readPage(getPageInfoFile(bookId, chap, page))) {
            text.append(line);
        }
        return text.toString();
    }

    /** First word of a page; 1 for page 1 and whenever the chapter is not split. */
    public int getStartWord(String bookId, int chap, int page) {
        List<Integer> words = getPageWords(bookId, String.valueOf(chap));
        if (words == null || page < 2 || page - 2 >= words.size()) {
            return 1;
        }
        return words.get(page - 2);
    }

    /** The page that holds the word, at least 1. */
    public int getPageByWord(String bookId, int chap, int word) {
        List<Integer> words = getPageWords(bookId, String.valueOf(chap));
        int page = 1;
        if (words != null) {
            for (int i = 0; i < words.size() - 1 && words.get(i) <= word; i++) {
                page++;
            }
        }
        return page;
    }

    /** How far into the chapter the page is, e.g. "40.0%". */
    public String getProgressText(String bookId, int chap, int page) {
        int pageCount = getPageCount(bookId, String.valueOf(chap));
        float percent = chap < 1 || pageCount < 1 ? 0f : page * 100f / pageCount;
        return String.format(Locale.US, "%.1f%%", percent);
    }

    /** How far into the book the page is, e.g. "12.5%". */
    public String getReadPercent(String bookId, int chap, int page, int chapterCount) {
        int pageCount = getPageCount(bookId, String.valueOf(chap));
        float percent = 0f;
        if (chap >= 1 && chapterCount > 0) {
            float inChapter = pageCount < 1 ? 0f : (float) page / pageCount;
            percent = (chap - 1 + inChapter) * 100f / chapterCount;
        }
        return String.format(Locale.US, "%.1f%%", percent);
    }

    public boolean isLastPage(BookInfo book, int chap, int page) {
        return chap == book.getChapterCount().longValue() && page >= getPageCount(book.getBookId(), String.valueOf(chap));
    }

    public boolean isCover(int chap) {
        return chap == 0;
    }

    public boolean isFirstChapter(int chap) {
        return chap <= 1;
    }
}

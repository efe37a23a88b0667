package com.dorrezo.reader.service.separate;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrezo.reader.events.ChapterSeparatedEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.service.ReadSettings;
import com.dorrezo.reader.service.draw.PageDrawer;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.IdParser;
import com.dorrezo.reader.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Splits a chapter's text into pages for the page size, font and font size in use, one chapter
 * at a time on a background thread. Each page is written as a page-info file (the page's lines,
 * a JSON array of strings; joined they give the page's text exactly), the page boundaries are
 * recorded in ChapterCache, and a ChapterSeparatedEvent is posted.
 * <p>
 * Words are the chapter's characters, numbered from 1. pageWords holds for each page the word
 * after its last one, so page n starts at word pageWords[n-2] (page 1 at word 1).
 */
public class SeparateFileService {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "separate");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Raised by stop, so that splits queued before it neither record nor post anything. */
    private static final Map<String, Integer> generations = new HashMap<String, Integer>();

    private static final Gson gson = new Gson();

    /**
     * Splits the chapter the reader opens at. From the cover (chapter 0) that is chapter 1.
     */
    public static void separateFrom(Context context, String bookId, String chap) {
        separate(context, bookId, IdParser.toInt(chap) < 1 ? "1" : chap);
    }

    public static void separate(Context context, final String bookId, final String chap) {
        final int generation = generation(bookId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (generation == generation(bookId)) {
                    split(bookId, chap, generation);
                }
            }
        });
    }

    /**
     * Drops the splits of the book that have not finished yet.
     */
    public static void stop(Context context, String bookId) {
        synchronized (generations) {
            generations.put(bookId, generation(bookId) + 1);
        }
    }

    private static int generation(String bookId) {
        synchronized (generations) {
            Integer generation = generations.get(bookId);
            return generation != null ? generation : 0;
        }
    }

    private static void split(String bookId, String chap, int generation) {
        File chapterFile = new File(ChapterCache.getInstance().getChapterPath(bookId, chap));
        if (!chapterFile.exists()) {
            Logger.getInstance().log("分页:第" + chap + "章不存在");
            return;
        }
        String layout = ChapterCache.getInstance().getLayoutKey();
        String text = FileUtils.readFile(chapterFile);
        ReadSettings.ScreenHolder screen = ReadSettings.ScreenHolder.getInstance();
        Rect area = PageDrawer.textArea(screen.getScreenWidth(), screen.getScreenHeight());
        Paint paint = PageDrawer.textPaint();
        int linesPerPage = Math.max(1, (int) (area.height() / PageDrawer.lineHeight(paint)));
        List<List<String>> pages = paginate(text, paint, area.width(), linesPerPage);

        List<Integer> pageWords = new ArrayList<Integer>();
        int words = 0;
        for (int i = 0; i < pages.size(); i++) {
            if (generation != generation(bookId)) {
                return;
            }
            for (String line : pages.get(i)) {
                words += line.length();
            }
            pageWords.add(words + 1);
            File pageFile = ChapterCache.getInstance().getPageInfoFile(bookId, chap, String.valueOf(i + 1));
            pageFile.getParentFile().mkdirs();
            FileUtils.writeFile(pageFile, gson.toJson(pages.get(i)));
        }
        if (generation != generation(bookId)) {
            return;
        }
        ChapterCache.getInstance().putPageWords(bookId, chap, pageWords, layout);

        ChapterSeparatedEvent event = new ChapterSeparatedEvent();
        event.chapIndex = chap;
        event.pageCount = String.valueOf(pageWords.size());
        event.pageWords = pageWords;
        RxBus.getInstance().post(event);
    }

    /**
     * Breaks text into lines no wider than width (a line also ends after a line break, which it
     * keeps) and groups them linesPerPage to a page. Empty text gives one empty page.
     */
    static List<List<String>> paginate(String text, Paint paint, float width, int linesPerPage) {
        List<List<String>> pages = new ArrayList<List<String>>();
        List<String> page = new ArrayList<String>();
        int start = 0;
        int length = text.length();
        while (start < length) {
            int end = start;
            float lineWidth = 0;
            while (end < length) {
                char c = text.charAt(end);
                if (c == '\n') {
                    end++;
                    break;
                }
                int next = end + Character.charCount(text.codePointAt(end));
                lineWidth += paint.measureText(text, end, next);
                // A line holds at least one character, however narrow the page.
                if (lineWidth > width && end > start) {
                    break;
                }
                end = next;
            }
            // A line that fills the width takes the line break that follows it.
            if (end < length && text.charAt(end) == '\n' && text.charAt(end - 1) != '\n') {
                end++;
            }
            page.add(text.substring(start, end));
            start = end;
            if (page.size() == linesPerPage) {
                pages.add(page);
                page = new ArrayList<String>();
            }
        }
        if (!page.isEmpty() || pages.isEmpty()) {
            pages.add(page);
        }
        return pages;
    }

    /**
     * The lines of a page-info file; none if it cannot be read.
     */
    public static List<String> readPage(File pageFile) {
        List<String> lines = null;
        if (pageFile.exists()) {
            lines = gson.fromJson(FileUtils.readFile(pageFile), new TypeToken<List<String>>() {
            }.getType());
        }
        return lines != null ? lines : new ArrayList<String>();
    }
}

package com.dorrezo.reader.utils;

import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Makes a .txt file a local book: its text (UTF-8, or GBK when it is not valid UTF-8) cut into
 * chapters at the chapter headings and kept as ChapterCache's chapter list and chapter files,
 * its BookInfo (source "本地书籍") and a shelf entry for the current user.
 */
public class FileContentReader {

    /** A chapter heading at the start of a line, e.g. "第一章 ...", "第12回", "Chapter 3". */
    private static final Pattern HEADING = Pattern.compile(
            "^\\s*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇]|chapter\\s*\\d+)",
            Pattern.CASE_INSENSITIVE);

    private static FileContentReader instance;

    public static synchronized FileContentReader getInstance() {
        if (instance == null) {
            instance = new FileContentReader();
        }
        return instance;
    }

    /**
     * Imports the file as a book; importing it again replaces the same book.
     *
     * @return the book's id, or "" when the file cannot be read or holds no text
     */
    public String readFile(String path) {
        File file = new File(path);
        String text;
        try {
            text = decode(readBytes(file));
        } catch (IOException e) {
            Logger.getInstance().log("本地书籍读取失败:" + path + " " + e);
            return "";
        }
        String bookName = file.getName().endsWith(".txt")
                ? file.getName().substring(0, file.getName().length() - ".txt".length()) : file.getName();

        // Each chapter's file starts with its title line, as the server's chapters do. Text
        // before the first heading is a chapter of its own, titled with the book's name.
        List<String> titles = new ArrayList<String>();
        List<StringBuilder> chapters = new ArrayList<StringBuilder>();
        StringBuilder chapter = null;
        for (String line : text.split("\r\n|\r|\n")) {
            boolean heading = HEADING.matcher(line).find();
            if (heading || (chapter == null && line.trim().length() > 0)) {
                String title = heading ? line.trim() : bookName;
                titles.add(title);
                chapter = new StringBuilder(title).append('\n');
                chapters.add(chapter);
                if (heading) {
                    continue;
                }
            }
            if (chapter != null) {
                chapter.append(line).append('\n');
            }
        }
        if (chapters.isEmpty()) {
            return "";
        }

        String bookId = getBookId(path);
        ChapterCache cache = ChapterCache.getInstance();
        JsonArray list = new JsonArray();
        for (int i = 0; i < chapters.size(); i++) {
            FileUtils.writeFile(new File(cache.getChapterPath(bookId, String.valueOf(i + 1))), chapters.get(i).toString());
            JsonObject entry = new JsonObject();
            entry.addProperty("title", titles.get(i));
            entry.addProperty("price", "0");
            list.add(entry);
        }
        FileUtils.writeFile(new File(cache.getChapterListPath(bookId)), list.toString());

        BookResponse book = new BookResponse();
        book.setBookId(bookId);
        book.setBookName(bookName);
        book.setPublisher("本地书籍");
        book.setTotalChapters(chapters.size());
        book.setMaxFreeChapter(chapters.size());
        book.setLastChapterTitle(titles.get(titles.size() - 1));
        BookInfo.save(BookInfo.fromBookResponse(book));
        long now = System.currentTimeMillis() / 1000;
        BookDao.insert(BookDao.createRecord(AccountUtils.toLong(UserSession.getUserId()), bookId, 0L, now, now, 2L));
        return bookId;
    }

    /**
     * The id of the book a file is imported as: the same for the same path.
     */
    public String getBookId(String path) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(new File(path).getAbsolutePath().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return bytes;
        } finally {
            in.close();
        }
    }

    /**
     * UTF-8 when the bytes are valid UTF-8 (a leading byte-order mark is dropped), else GBK.
     */
    private static String decode(byte[] bytes) {
        String text;
        try {
            text = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, Charset.forName("GBK"));
        }
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }
}

/*
 * Exercises the local-file browser, the folder scan and the book import in Robolectric for a
 * logged-in user. Before each test it starts the app, logs in, makes AsyncTasks run on the calling
 * thread, and writes three sample files under a books folder in the browser's root path. The
 * helpers click list entries by name, read the listed names, run a scan and return the intent it
 * starts, and read cached chapter files. With them, each test checks the screens, the started
 * intents, the book tables and the chapter cache together.
 */
package com.dorrezo.reader.ui.local;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorrezo.reader.TestSupport;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.utils.FileContentReader;
import com.dorrezo.reader.utils.FileUtils;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Local books as a logged-in user finds them: a folder "books" with a/utf8.txt (UTF-8),
 * a/empty.txt (no text) and b/gbk.txt (GBK, text before its first heading).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBooksTest {

    /**
     * The books folder under LocalFileUtil's root path; write puts every sample file below it.
     */
    private File books;

    private String userId;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        userId = TestSupport.logIn();
        // Runs every AsyncTask's background part inline, so it finishes at once and idling the
        // main looper then delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        books = new File(LocalFileUtil.getRootPath(), "books");
        write("a/utf8.txt", "第一章 出山\n清晨的雾很浓。\n第二章 入城\n城门很高。\n".getBytes("UTF-8"));
        write("a/empty.txt", new byte[0]);
        // GBK bytes with CRLF line endings; the chapter checks below expect single newlines back.
        write("b/gbk.txt", "序言\r\n第1章 风起\r\n风从北方来。\r\n第2章 云涌\r\n".getBytes("GBK"));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void browseFoldersAndOpenATxtAsALocalBook() {
        LocalFilesActivity activity = TestSupport.open(LocalFilesActivity.class, null).get();
        click(activity, "books");
        // Entering a folder shows its absolute path in the path view.
        assertEquals(books.getAbsolutePath(), ((TextView) activity.findViewById(R.id.file_path)).getText().toString());
        assertEquals("a b", names(activity));
        click(activity, "a");
        // Names come back sorted: empty.txt is listed before utf8.txt even though it was written
        // after it.
        assertEquals("empty.txt utf8.txt", names(activity));
        // The back button returns to the parent folder's listing.
        activity.findViewById(R.id.back).performClick();
        assertEquals("a b", names(activity));

        click(activity, "b");
        click(activity, "gbk.txt");
        // Opening the txt runs as a task; idling the main looper delivers its result, which starts
        // the reader.
        idle();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadPageActivity.class.getName(), reader.getComponent().getClassName());
        String bookId = reader.getStringExtra("bookId");
        BookInfo book = BookInfo.queryById(bookId).get(0);
        assertEquals("本地书籍", book.getSource());
        assertEquals("gbk", book.getBookName());
        // Three chapters: the text before the first heading becomes a chapter titled with the file
        // name, and each heading starts another.
        assertEquals(Long.valueOf(3), book.getChapterCount());
        List<String> titles = new ArrayList<>();
        for (ChapterResponse chapter : ChapterCache.getInstance().getChapterList(bookId)) {
            titles.add(chapter.getTitle());
        }
        assertEquals("gbk|第1章 风起|第2章 云涌", TextUtils.join("|", titles));
        // Each chapter file starts with its title line, and the CRLF endings come back as single
        // newlines.
        assertEquals("gbk\n序言\n", chapter(bookId, 1));
        assertEquals("第1章 风起\n风从北方来。\n", chapter(bookId, 2));
        // Opening the file also creates exactly one record of the book for this user.
        assertEquals(1, BookDao.queryByBookId(bookId, userId).size());
    }

    @Test
    public void aFileNoAppOpensLeavesTheListWithAToast() throws IOException {
        write("b/cover.jpg", new byte[]{1});
        // Makes Robolectric throw from startActivity when no activity matches the intent, so the
        // screen's no-app branch runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LocalFilesActivity activity = TestSupport.open(LocalFilesActivity.class, null).get();
        click(activity, "books");
        click(activity, "b");
        click(activity, "cover.jpg");
        assertEquals("没有可以打开此文件的应用", ShadowToast.getTextOfLatestToast());
        // The browser stays in folder b, which now lists cover.jpg as well.
        assertEquals("cover.jpg gbk.txt", names(activity));
    }

    @Test
    public void scanShowsAGroupPerFolderAndImportsEachFileOnce() {
        LocalFilesActivity activity = TestSupport.open(LocalFilesActivity.class, null).get();
        click(activity, "books");
        // Two scans: the second one's groups replace the first one's.
        Intent results = scan(activity);
        results = scan(activity);
        // The scan counts all three files, the empty one included.
        assertEquals(3, results.getIntExtra("filesize", -1));

        BookImportActivity importer = TestSupport.open(BookImportActivity.class, results).get();
        ExpandableListView groups = (ExpandableListView) importer.findViewById(R.id.ExpandableListView);
        // One group for each folder that holds files: a and b.
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        importer.findViewById(R.id.select_all).performClick();
        assertEquals("确认导入(3)", importButton(importer));
        // The empty file makes no book and is dropped from the results while the import runs.
        importer.findViewById(R.id.import_item).performClick();
        // The import runs as a task; idling delivers its result.
        idle();
        List<String> shelf = new ArrayList<>();
        for (Book book : BookDao.getShelfBooks(userId)) {
            shelf.add(book.getBookName());
        }
        Collections.sort(shelf);
        // Only two books reach the shelf. The names are sorted because the shelf order is not what
        // is checked.
        assertEquals("[gbk, utf8]", shelf.toString());
        // Looks up the book id for the file's path so that its cached chapter can be read.
        String utf8Id = FileContentReader.getInstance().getBookId(new File(books, "a/utf8.txt").getPath());
        assertEquals("第二章 入城\n城门很高。\n", chapter(utf8Id, 2));

        // Imported files are not selected again, neither by inverting nor after a new scan.
        importer.findViewById(R.id.cancel_all).performClick();
        // With the imported files excluded, inverting the full selection leaves nothing selected,
        // and the button shows no count.
        assertEquals("确认导入", importButton(importer));
        BookImportActivity again = TestSupport.open(BookImportActivity.class, scan(activity)).get();
        again.findViewById(R.id.select_all).performClick();
        // The new scan finds all three files again, but only the one not on the shelf, the empty
        // file, can be selected.
        assertEquals("确认导入(1)", importButton(again));
    }

    private void write(String name, byte[] bytes) throws IOException {
        File file = new File(books, name);
        // Creates folder a or b as needed before writing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, including the AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String names(LocalFilesActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.list.getAdapter().getCount(); i++) {
            names.add(((FileInfo) activity.list.getAdapter().getItem(i)).Name);
        }
        return TextUtils.join(" ", names);
    }

    private static void click(LocalFilesActivity activity, String name) {
        for (int i = 0; i < activity.list.getAdapter().getCount(); i++) {
            if (name.equals(((FileInfo) activity.list.getAdapter().getItem(i)).Name)) {
                // A null view is accepted here. The position is passed as the id to the list's
                // item-click listener.
                activity.list.performItemClick(null, i, i);
                return;
            }
        }
        // Lists what is shown, so a failure says which folder the browser was in.
        throw new AssertionError(name + " not listed: " + names(activity));
    }

    private static Intent scan(LocalFilesActivity activity) {
        // The right-hand title button scans the current folder. The scan runs inline, and idling
        // delivers the intent that opens the import screen.
        activity.tvRight.performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookImportActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String importButton(BookImportActivity activity) {
        return ((TextView) activity.findViewById(R.id.import_item)).getText().toString();
    }

    private static String chapter(String bookId, int chap) {
        // Reads a cached chapter file; chapters are numbered from 1.
        return FileUtils.readFile(new File(ChapterCache.getInstance().getChapterPath(bookId, String.valueOf(chap))));
    }
}

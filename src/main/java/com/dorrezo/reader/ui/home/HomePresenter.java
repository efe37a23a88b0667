package com.dorrezo.reader.ui.home;

import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.events.RecommendBooksEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.model.MessageIdCodec;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.ui.webstore.BookOpenPresenter;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.UserSession;

import java.util.HashMap;
import java.util.List;

/**
 * Server calls of the main screen: the app config, the update check, a launch target's book and
 * the shelf changes not yet on the cloud shelf. Each result is handed back to MainActivity.
 */
public class HomePresenter extends BookOpenPresenter<MainActivity> {

    public HomePresenter(MainActivity view, ApiServiceManager apiServiceManager) {
        super(view, apiServiceManager);
    }

    /**
     * Loads the app config: the hot words go to the search page, the user's new messages into
     * MessageIdCodec, the recommended books out as a RecommendBooksEvent and the announcements to
     * the shelf (also kept in App.notifyList for screens made later). Then checks for a newer
     * version of the app.
     */
    public void loadAppConfig() {
        final String userId = UserSession.getUserId();
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            params.put("maxMessageId", MessageIdCodec.getMaxMessageId(userId));
        }
        apiServiceManager.appConf(params).subscribe(new ApiSubscriber<BaseResponse<AppConfResponse>>() {
            @Override
            public void onNext(BaseResponse<AppConfResponse> response) {
                AppConfResponse conf = response.getData();
                App.hotSearch = conf.getHotSearch();
                if (!TextUtils.isEmpty(userId)) {
                    MessageIdCodec.saveMessages(userId, conf.getMessages());
                }
                RecommendBooksEvent event = new RecommendBooksEvent();
                event.books = conf.getRecommendBooks();
                RxBus.getInstance().post(event);
                App.notifyList = conf.getAnnouncements();
                view.updateBookshelfTopNotify(conf.getAnnouncements());
            }
        });
        checkUpdate();
    }

    /**
     * Offers the server's version when it is newer than the running one.
     */
    private void checkUpdate() {
        apiServiceManager.checkUpdate().subscribe(new ApiSubscriber<AppUpdateResponse>() {
            @Override
            public void onNext(AppUpdateResponse response) {
                if (response.getVersionCode() > AppUtils.getVersionCode()) {
                    view.showUpdateDialog(response);
                }
            }
        });
    }

    /**
     * Puts the books added here on the cloud shelf and takes the removed ones off it; each side
     * is null when it has nothing. Synced additions are marked synced, synced removals deleted.
     */
    public void syncBooks(final String[] adds, final String[] removes) {
        syncBooks(apiServiceManager, adds, removes, new Runnable() {
            @Override
            public void run() {
                view.updateUnSyncBooksDone();
            }
        });
    }

    /** The same for any screen: done runs once both sides are synced. */
    public static void syncBooks(final ApiServiceManager apiServiceManager, final String[] adds, final String[] removes, final Runnable done) {
        final String userId = UserSession.getUserId();
        if (adds == null) {
            syncRemoved(apiServiceManager, removes, userId, done);
            return;
        }
        apiServiceManager.cloudAdd(bookIdParams(adds)).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                for (String bookId : adds) {
                    BookDao.updateCloudStatus(bookId, 1, userId);
                }
                syncRemoved(apiServiceManager, removes, userId, done);
            }
        });
    }

    private static void syncRemoved(ApiServiceManager apiServiceManager, final String[] removes, final String userId, final Runnable done) {
        if (removes == null) {
            done.run();
            return;
        }
        apiServiceManager.cloudDelete(bookIdParams(removes)).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                for (String bookId : removes) {
                    BookDao.delete(bookId, userId);
                }
                done.run();
            }
        });
    }

    /** The books' ids, or null when there is none. */
    public static String[] bookIds(List<Book> books) {
        if (books.isEmpty()) {
            return null;
        }
        String[] ids = new String[books.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = books.get(i).getBookId();
        }
        return ids;
    }

    public static HashMap<String, Object> bookIdParams(String[] bookIds) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookIds", TextUtils.join(",", bookIds));
        return params;
    }
}

package com.dorrezo.reader.api;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.LoginResponse;
import com.dorrezo.reader.utils.TokenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import stubs.server.StubBookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The API layer (RetrofitManager, OkHttpManager, GsonResponseBodyConverter) against the stub book
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {
    private StubBookServer server;
    private ApiService api;

    @Before
    public void setUp() throws IOException {
        server = StubBookServer.startShared();
        api = RetrofitManager.getInstance().provideRetrofit(OkHttpManager.getInstance().provideOkHttpClient())
                .create(ApiService.class);
    }

    @Test
    public void bookInfoIsParsedFromJson() {
        BookResponse book = api.bookInfo(params("bookId", "1003")).toBlocking().single().getData();
        assertEquals("南风知我意", book.getBookName());
        assertEquals(5, book.getTotalChapters());
        assertEquals(3, book.getMaxFreeChapter());
        assertTrue(book.getBookCoverUrl().startsWith(server.getBaseUrl()));
    }

    @Test
    public void deviceLoginTokenWorksForTheShelf() {
        LoginResponse user = deviceLogin("device-shelf");
        assertEquals("1", user.getNewUser());
        assertEquals(1, user.getDeviceOnly());

        api.cloudAdd(params("bookIds", "1001,1004")).toBlocking().single();
        api.cloudDelete(params("bookIds", "1001")).toBlocking().single();
        List<BookResponse> shelf = api.cloudSync(new HashMap<String, Object>()).toBlocking().single().getData();
        assertEquals(1, shelf.size());
        assertEquals("1004", shelf.get(0).getBookId());
    }

    @Test
    public void shortBalanceIsRestError204UntilRecharged() {
        LoginResponse user = deviceLogin("device-pay");
        HashMap<String, Object> order = params("bookId", "1001");
        order.put("chapterIds", "3,4");
        try {
            api.payOrder(order).toBlocking().single();
            fail("paid without money");
        } catch (RestError error) {
            assertEquals(204, error.getCode());
        }

        server.recharge(user.getUserId(), 25);
        BaseResponse<String> paid = api.payOrder(order).toBlocking().single();
        assertEquals(0, paid.getCode());
        assertEquals(5, server.getBalance(user.getUserId()));
    }

    @Test
    public void chaptersComeAsSavedZipOrAsOrder() throws IOException {
        deviceLogin("device-download");
        HashMap<String, Object> free = params("bookId", "1001");
        free.put("chapterIds", "1,2");
        DownloadFileResponse download = api.downloadChapters(free).toBlocking().single();
        assertEquals(0, download.getCode());
        ZipFile zip = new ZipFile(download.getFile());
        List<String> names = new ArrayList<>();
        for (ZipEntry entry : Collections.list(zip.entries())) {
            names.add(entry.getName());
        }
        zip.close();
        assertEquals(Arrays.asList("1.txt", "2.txt"), names);

        HashMap<String, Object> paid = params("bookId", "1001");
        paid.put("chapterIds", "2,3");
        DownloadFileResponse order = api.downloadChapters(paid).toBlocking().single();
        assertNull(order.getFile());
        assertEquals(Arrays.asList("3"), order.getData().getChapterIndexes());
        assertEquals("10", order.getData().getPrice());
    }

    private LoginResponse deviceLogin(String deviceId) {
        HashMap<String, Object> login = params("via", "device");
        login.put("deviceId", deviceId);
        LoginResponse user = api.login(login).toBlocking().single().getData();
        TokenManager.saveToken(user.getToken());
        return user;
    }

    private static HashMap<String, Object> params(String key, String value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }
}

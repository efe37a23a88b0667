/*
 * Wraps one Retrofit ApiService, built from the shared OkHttp and Retrofit managers, in a lazily
 * created singleton that the app uses for its server requests. Most methods pass a parameter map
 * to the matching ApiService call and map the BaseResponse envelope to a value the caller can use
 * directly, such as a User, a BookInfo list, a Boolean, an Integer or a Bitmap. Requests are
 * subscribed on Schedulers.io and results are delivered on the Android main thread. login and
 * account also store the returned token through TokenManager. Some Boolean calls turn a nonzero
 * code into RestError, while others emit true for any response that reaches map.
 */
package com.dorrezo.reader.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.api.progress.listener.ProgressRequestListener;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.api.response.AppUpdateResponse;
import com.dorrezo.reader.api.response.BaseResponse;
import com.dorrezo.reader.api.response.BookResponse;
import com.dorrezo.reader.api.response.CheckMobileNumResponse;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.api.response.FeedBackResponse;
import com.dorrezo.reader.api.response.FontResponse;
import com.dorrezo.reader.api.response.LoginResponse;
import com.dorrezo.reader.api.response.OrderInfoResponse;
import com.dorrezo.reader.api.response.SearchSuggest;
import com.dorrezo.reader.api.response.SignResponse;
import com.dorrezo.reader.api.response.TinkerPatch;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.ui.home.SearchActivity;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.utils.TokenManager;
import com.dorrezo.reader.utils.AppUtils;
import com.dorrezo.reader.utils.BitmapUtils;
import com.dorrezo.reader.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 服务器接口都放在这里面
 */
public class ApiServiceManager {

    /**
     * Every request goes through this proxy; each constructor sets it once.
     */
    private ApiService apiService;

    private ApiServiceManager() {
        // The OkHttp client is handed to Retrofit, which then generates the ApiService
        // implementation, so all calls share that client's configuration.
        this.apiService = RetrofitManager.getInstance().provideRetrofit(OkHttpManager.getInstance().provideOkHttpClient()).create(ApiService.class);
    }

    /**
     * volatile is needed for the double-checked locking below, so that another thread never sees a
     * reference to a partly constructed instance.
     */
    private static volatile ApiServiceManager INSTANCE;

    public static ApiServiceManager getInstance() {
        // The outer check avoids taking the lock once the instance exists. The inner check stops
        // two threads that both saw null from each creating an instance.
        if (INSTANCE == null) {
            synchronized (ApiServiceManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApiServiceManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Lets a caller inject its own ApiService; an instance built this way is separate from
     * INSTANCE and does not replace it.
     */
    @Deprecated
    public ApiServiceManager(ApiService apiService) {
        this.apiService = apiService;
    }

    /**
     * Signs in with the caller's map and emits a User built from the response data; the token is
     * saved before the subscriber receives the User.
     */
    public Observable<User> login(HashMap<String, Object> paramsMap) {
        // The caller's map is changed in place: wxid is added only when the caller did not supply
        // one and AppUtils returns a non-empty value, so a reused map keeps that wxid.
        if (!paramsMap.containsKey("wxid") && !TextUtils.isEmpty(AppUtils.getWxId())) {
            paramsMap.put("wxid", AppUtils.getWxId());
        }

        // Because subscribeOn applies to the network source, this map function runs on an io
        // thread, and TokenManager.saveToken below runs there as well.
        return apiService.login(paramsMap).map(new Func1<BaseResponse<LoginResponse>, User>() {
            @Override
            public User call(BaseResponse<LoginResponse> loginResponseBaseResponse) {
                // If data is null, the next line throws NullPointerException inside map, and the
                // subscriber gets it through onError.
                LoginResponse response = loginResponseBaseResponse.getData();
                // Comparing against the literal "1" avoids a null check; any other value,
                // including null, takes the existing-user branch.
                if ("1".equals(response.getNewUser())) { //新用户
                    // A new account gets the isInsertBook preference reset to false before the
                    // User is returned.
                    PrefsUtil.put(App.getInstance().getApplicationContext(), "isInsertBook", false);
                    // Analytics failures are caught and logged here, so they never stop the login
                    // result from being built.
                    try {
                        String via = null;
                        if (paramsMap.containsKey("via")) {
                            // A via value that is not a String throws ClassCastException, which
                            // the catch below absorbs.
                            via = (String) paramsMap.get("via");
                        }
                        // A null or empty via skips the event, so logins without a via value are
                        // not reported.
                        if (!TextUtils.isEmpty(via)) {
                            Answers.getInstance().logSignUp(new SignUpEvent()
                                    .putMethod(via)
                                    .putCustomAttribute("channel", AppUtils.getChannel())
                                    .putSuccess(true));
                        }

                    } catch (Exception e) {
                        Logger.getInstance().error("fabric 统计新用户失败");
                    }
                } else { //老用户
                    // This mirrors the new-user branch but records a login event instead of a
                    // sign-up event.
                    try {
                        String via = null;
                        if (paramsMap.containsKey("via")) {
                            via = (String) paramsMap.get("via");
                        }
                        if (!TextUtils.isEmpty(via)) {
                            Answers.getInstance().logLogin(new LoginEvent()
                                    .putMethod(via)
                                    .putCustomAttribute("channel", AppUtils.getChannel())
                                    .putSuccess(true));
                        }

                    } catch (Exception e) {
                        Logger.getInstance().error("fabric 统计用户登录失败");
                    }
                }
                // These fields are copied outside the try blocks, so a failure here fails the
                // whole login emission.
                User user = new User();
                user.setAvatarUrl(response.getAvatarUrl());
                user.setBalance(response.getBalance());
                user.setSubBalance(response.getSubBalance());
                user.setDeviceOnly(response.getDeviceOnly());
                user.setMobileNum(response.getMobileNum());
                user.setNickName(response.getNickName());
                user.setToken(response.getToken());
                // A null or non-numeric userId throws NumberFormatException, and the login ends in
                // onError.
                user.setUserId(Integer.parseInt(response.getUserId()));
                user.setUserName(response.getUserName());
                //存储用户数据
                TokenManager.saveToken(response.getToken()); //存储token
                return user;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends an empty parameter map and decodes the returned data string into a Bitmap with
     * BitmapUtils.toBitmap.
     */
    public Observable<Bitmap> imageCode() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        return apiService.imageCode(paramsMap).map(new Func1<BaseResponse<String>, Bitmap>() {
            @Override
            public Bitmap call(BaseResponse<String> response) {
                return BitmapUtils.toBitmap(response.getData());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits true only when registered equals 1; any other number, such as 0, emits false.
     */
    public Observable<Boolean> checkMobileNum(HashMap<String, Object> paramas) {
        return apiService.checkMobileNum(paramas).map(new Func1<BaseResponse<CheckMobileNumResponse>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<CheckMobileNumResponse> response) {
                CheckMobileNumResponse res = response.getData();
                return res.getRegistered() == 1; // 1表示注册，0 表示未注册
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Emits true for any response that reaches map; the envelope code is not checked here, unlike
     * comment or feedback.
     */
    public Observable<Boolean> smsCode(HashMap<String, Object> params) {
        return apiService.smsCode(params).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> response) {
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the whole envelope unmapped, so the caller must check the code and read the data
     * itself.
     */
    public Observable<BaseResponse<AppConfResponse>> appConf(HashMap<String, Object> params) {
        return apiService.appConf(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse<TinkerPatch>> tinkerCheck(HashMap<String, Object> params) {
        return apiService.tinkerCheck(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The URL is passed to ApiService unchanged, and the DownloadFileResponse is forwarded without
     * mapping.
     */
    public Observable<DownloadFileResponse> downloadPatch(String url) {
        return apiService.downloadPatch(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same pass-through shape as downloadPatch, using the cover endpoint.
     */
    public Observable<DownloadFileResponse> downloadCover(String url) {
        return apiService.downloadCover(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // 上传未实现，始终返回 null
    public Call<ResponseBody> upload(MultipartBody.Part part, MultipartBody.Part part1, String des, ProgressRequestListener listener) {
        return null;
    }

    /**
     * Returns an unexecuted Retrofit Call with no scheduler applied; nothing is sent until the
     * caller runs execute or enqueue on it.
     */
    public Call<ResponseBody> uploadLog(MultipartBody.Part part) {
        return apiService.uploadLog(part);
    }

    /**
     * 获取书籍详情
     */
    public Observable<BookInfo> bookInfo(HashMap<String, Object> params) {
        // The single BookResponse in data is turned into a BookInfo by BookInfo.fromBookResponse.
        return apiService.bookInfo(params).map(new Func1<BaseResponse<BookResponse>, BookInfo>() {
            @Override
            public BookInfo call(BaseResponse<BookResponse> response) {
                BookResponse orinBookInfo = response.getData();
                return BookInfo.fromBookResponse(orinBookInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //获取多本书籍详情
    public Observable<List<BookInfo>> bookInfoArray(HashMap<String, Object> params) {
        // Each BookResponse is converted in server order into a new list. Empty data gives an
        // empty list, and null data throws in the for-each, which reaches onError.
        return apiService.bookInfoArray(params).map(new Func1<BaseResponse<List<BookResponse>>, List<BookInfo>>() {
            @Override
            public List<BookInfo> call(BaseResponse<List<BookResponse>> baseResponse) {
                List<BookResponse> bookResponses = baseResponse.getData();
                List<BookInfo> bookInfos = new ArrayList<>();
                for (BookResponse bookResponse : bookResponses) {
                    bookInfos.add(BookInfo.fromBookResponse(bookResponse));
                }
                return bookInfos;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The conversion is the same as in bookInfoArray, but the request goes to the searchSuggest
     * endpoint.
     */
    @Deprecated
    public Observable<List<BookInfo>> searchSuggest(HashMap<String, Object> params) {
        return apiService.searchSuggest(params).map(new Func1<BaseResponse<List<BookResponse>>, List<BookInfo>>() {
            @Override
            public List<BookInfo> call(BaseResponse<List<BookResponse>> listBaseResponse) {
                List<BookResponse> bookResponses = listBaseResponse.getData();
                List<BookInfo> bookInfos = new ArrayList<>();
                for (BookResponse bookResponse : bookResponses) {
                    bookInfos.add(BookInfo.fromBookResponse(bookResponse));
                }
                return bookInfos;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Converts each SearchSuggest in order into the search screen's SuggestItem through
     * SuggestItem.fromSuggest.
     */
    public Observable<List<SearchActivity.SuggestItem>> bookSearchSuggest(HashMap<String, Object> params) {
        return apiService.bookSearchSuggest(params)
                .map(new Func1<BaseResponse<List<SearchSuggest>>, List<SearchActivity.SuggestItem>>() {
                    @Override
                    public List<SearchActivity.SuggestItem> call(BaseResponse<List<SearchSuggest>> listBaseResponse) {
                        List<SearchSuggest> suggestResponses = listBaseResponse.getData();
                        List<SearchActivity.SuggestItem> suggestItemList = new ArrayList<>();
                        for (SearchSuggest suggestResponse : suggestResponses) {
                            suggestItemList.add(SearchActivity.SuggestItem.fromSuggest(suggestResponse));
                        }
                        return suggestItemList;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits true whenever a response arrives; the envelope code is ignored.
     */
    public Observable<Boolean> cloudAdd(HashMap<String, Object> params) {
        return apiService.cloudAdd(params).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> baseResponse) {
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Like cloudAdd, this emits true without looking at the code.
     */
    public Observable<Boolean> cloudDelete(HashMap<String, Object> params) {
        return apiService.cloudDelete(params).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> baseResponse) {
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Converts the returned BookResponse list into BookInfo objects in the same order.
     */
    public Observable<List<BookInfo>> cloudSync(HashMap<String, Object> parmas) {
        return apiService.cloudSync(parmas).map(new Func1<BaseResponse<List<BookResponse>>, List<BookInfo>>() {
            @Override
            public List<BookInfo> call(BaseResponse<List<BookResponse>> listBaseResponse) {
                List<BookInfo> bookInfos = new ArrayList<>();
                List<BookResponse> bookResponses = listBaseResponse.getData();
                for (BookResponse bookResponse : bookResponses) {
                    bookInfos.add(BookInfo.fromBookResponse(bookResponse));
                }
                return bookInfos;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //app和服务器上都存在的书籍，检测更新
    public Observable<List<BookInfo>> shelfCheckUpdate(HashMap<String, Object> parmas) {
        // Same conversion as cloudSync, applied to the books that the shelf update check returns.
        return apiService.shelfCheckUpdate(parmas).map(new Func1<BaseResponse<List<BookResponse>>, List<BookInfo>>() {
            @Override
            public List<BookInfo> call(BaseResponse<List<BookResponse>> listBaseResponse) {
                List<BookInfo> bookInfos = new ArrayList<>();
                List<BookResponse> bookResponses = listBaseResponse.getData();
                for (BookResponse bookResponse : bookResponses) {
                    bookInfos.add(BookInfo.fromBookResponse(bookResponse));
                }
                return bookInfos;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //批量下载
    public Observable<DownloadFileResponse> downloadChapterZip(HashMap<String, Object> parmas) {
        // Forwards to ApiService.downloadChapterList; the manager name and the service name
        // differ, but the parameters pass through unchanged.
        return apiService.downloadChapterList(parmas).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //单个章节下载
    public Observable<DownloadFileResponse> downloadChapters(HashMap<String, Object> params) {
        // Forwards the parameter map as is and emits the raw DownloadFileResponse.
        return apiService.downloadChapters(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the envelope's code and drops its data, so the caller decides from the number whether
     * the order succeeded.
     */
    public Observable<Integer> payOrder(HashMap<String, Object> params) {
        return apiService.payOrder(params).map(new Func1<BaseResponse<String>, Integer>() {
            @Override
            public Integer call(BaseResponse<String> response) {
                return response.getCode();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<OrderInfoResponse> orderInfo(HashMap<String, Object> params) {
        // subscribeOn comes before map here but has the same effect as elsewhere, because it sets
        // the thread of the source subscription; map still runs on io.
        return apiService.orderInfo(params).subscribeOn(Schedulers.io()).map(new Func1<BaseResponse<OrderInfoResponse>, OrderInfoResponse>() {
            @Override
            public OrderInfoResponse call(BaseResponse<OrderInfoResponse> response) {
                return response.getData();
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }


    //评论
    public Observable<Boolean> comment(HashMap<String, Object> params) {
        // A nonzero code is thrown as RestError inside map, and RxJava routes it to onError. For
        // example, code 0 emits true, while code 5 ends with RestError(5, message), so onNext only
        // ever sees true.
        return apiService.comment(params).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> baseResponse) {
                if (baseResponse.getCode() != 0) {
                    throw new RestError(baseResponse.getCode(), baseResponse.getMessage());
                } else {
                    return true;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Uses the same code check as comment: zero emits true, and anything else becomes a RestError
     * carrying the server's code and message.
     */
    public Observable<Boolean> reward(HashMap<String, Object> params) {
        return apiService.reward(params).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> baseResponse) {
                if (baseResponse.getCode() != 0) {
                    throw new RestError(baseResponse.getCode(), baseResponse.getMessage());
                } else {
                    return true;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same nonzero-code-to-RestError rule as reward.
     */
    public Observable<Boolean> sendFlowers(HashMap<String, Object> params) {
        return apiService.sendFlowers(params).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> baseResponse) {
                if (baseResponse.getCode() != 0) {
                    throw new RestError(baseResponse.getCode(), baseResponse.getMessage());
                } else {
                    return true;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same nonzero-code-to-RestError rule; a successful report always emits true.
     */
    public Observable<Boolean> chapterFeedback(HashMap<String, Object> params) {
        return apiService.chapterFeedback(params).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> baseResponse) {
                if (baseResponse.getCode() != 0) {
                    throw new RestError(baseResponse.getCode(), baseResponse.getMessage());
                } else {
                    return true;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes no parameters and converts every returned BookResponse into a BookInfo, keeping server
     * order.
     */
    public Observable<List<BookInfo>> autoBuyList() {
        return apiService.autoBuyList().map(new Func1<BaseResponse<List<BookResponse>>, List<BookInfo>>() {
            @Override
            public List<BookInfo> call(BaseResponse<List<BookResponse>> response) {
                List<BookInfo> bookInfos = new ArrayList<>();
                List<BookResponse> bookResponses = response.getData();
                for (BookResponse bookResponse : bookResponses) {
                    bookInfos.add(BookInfo.fromBookResponse(bookResponse));
                }
                return bookInfos;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //获取字体列表
    public Observable<List<FontResponse>> fontList() {
        // Passes the data list through as is, with no conversion and no code check.
        return apiService.fontList().map(new Func1<BaseResponse<List<FontResponse>>, List<FontResponse>>() {
            @Override
            public List<FontResponse> call(BaseResponse<List<FontResponse>> listBaseResponse) {
                return listBaseResponse.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the server's feedback list unchanged, so the caller receives whatever data holds.
     */
    public Observable<List<FeedBackResponse>> feedbackList(HashMap<String, Object> params) {
        return apiService.feedbackList(params).map(new Func1<BaseResponse<List<FeedBackResponse>>, List<FeedBackResponse>>() {
            @Override
            public List<FeedBackResponse> call(BaseResponse<List<FeedBackResponse>> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Like comment, a nonzero code becomes RestError; only code 0 emits true.
     */
    public Observable<Boolean> feedback(HashMap<String, Object> params) {
        return apiService.feedback(params).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> baseResponse) {
                if (baseResponse.getCode() != 0) {
                    throw new RestError(baseResponse.getCode(), baseResponse.getMessage());
                } else {
                    return true;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * The guard returns early through the throw instead of an else, so only code 0 reaches return
     * true.
     */
    public Observable<Boolean> pushBinding(HashMap<String, Object> params) {
        return apiService.pushBinding(params).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> baseResponse) {
                if (baseResponse.getCode() != 0)    {
                    throw new RestError(baseResponse.getCode(), baseResponse.getMessage());
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same early-throw form as pushBinding: a nonzero code fails with RestError.
     */
    public Observable<Boolean> cancelAutoBuy(HashMap<String, Object> params) {
        return apiService.cancelAutoBuy(params).map(new Func1<BaseResponse<String>, Boolean>() {
            @Override
            public Boolean call(BaseResponse<String> baseResponse) {
                if (baseResponse.getCode() != 0)    {
                    throw new RestError(baseResponse.getCode(), baseResponse.getMessage());
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the envelope and emits only its data, without looking at the code.
     */
    public Observable<AppUpdateResponse> checkUpdate() {
        return apiService.checkUpdate().map(new Func1<BaseResponse<AppUpdateResponse>, AppUpdateResponse>() {
            @Override
            public AppUpdateResponse call(BaseResponse<AppUpdateResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the sign-in data object directly; the envelope code is not checked.
     */
    public Observable<SignResponse> userSign() {
        return apiService.userSign().map(new Func1<BaseResponse<SignResponse>, SignResponse>() {
            @Override
            public SignResponse call(BaseResponse<SignResponse> response) {
                return response.getData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Builds a User the same way login does but adds no wxid and records no analytics. Each call
     * overwrites the stored token with the one returned.
     */
    public Observable<User> account() {
        return apiService.account().map(new Func1<BaseResponse<LoginResponse>, User>() {
            @Override
            public User call(BaseResponse<LoginResponse> response) {
                LoginResponse loginResponse = response.getData();
                User user = new User();
                user.setAvatarUrl(loginResponse.getAvatarUrl());
                user.setBalance(loginResponse.getBalance());
                user.setSubBalance(loginResponse.getSubBalance());
                user.setDeviceOnly(loginResponse.getDeviceOnly());
                user.setMobileNum(loginResponse.getMobileNum());
                user.setNickName(loginResponse.getNickName());
                user.setToken(loginResponse.getToken());
                // As in login, a null or non-numeric userId throws here before the token is saved,
                // so the stored token stays unchanged.
                user.setUserId(Integer.parseInt(loginResponse.getUserId()));
                user.setUserName(loginResponse.getUserName());
                TokenManager.saveToken(loginResponse.getToken());
                return user;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }



}

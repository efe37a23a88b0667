package com.dorrezo.reader.api;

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

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import rx.Observable;

/**
 * The server's calls. A call with a map posts it as form fields; a call without one is a GET. The
 * user is the one whose token OkHttpManager sends. Keys the server reads are named on each call;
 * lists of ids are comma separated, chapters are numbered from 1.
 */
public interface ApiService {

    /**
     * via "device" with deviceId (creates a device-only user on first use); via "mobile" with
     * mobile, smsCode and password (registers the number on first use); via "account" with
     * account (user name or mobile) and password; via "weixin", "qq" or "weibo" with openId.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<BaseResponse<LoginResponse>> login(@FieldMap HashMap<String, Object> params);

    /** A new picture code for this user, as base64 PNG. */
    @FormUrlEncoded
    @POST("user/imageCode")
    Observable<BaseResponse<String>> imageCode(@FieldMap HashMap<String, Object> params);

    /** mobile. */
    @FormUrlEncoded
    @POST("user/checkMobile")
    Observable<BaseResponse<CheckMobileNumResponse>> checkMobileNum(@FieldMap HashMap<String, Object> params);

    /** mobile, imageCode (the last picture code of this user). */
    @FormUrlEncoded
    @POST("user/smsCode")
    Observable<BaseResponse<String>> smsCode(@FieldMap HashMap<String, Object> params);

    /** maxMessageId (optional). */
    @FormUrlEncoded
    @POST("app/conf")
    Observable<BaseResponse<AppConfResponse>> appConf(@FieldMap HashMap<String, Object> params);

    /** tinkerId. */
    @FormUrlEncoded
    @POST("app/patch")
    Observable<BaseResponse<TinkerPatch>> tinkerCheck(@FieldMap HashMap<String, Object> params);

    @GET
    Observable<DownloadFileResponse> downloadPatch(@Url String url);

    @GET
    Observable<DownloadFileResponse> downloadCover(@Url String url);

    @Multipart
    @POST("log/upload")
    Call<ResponseBody> uploadLog(@Part MultipartBody.Part part);

    /** bookId. */
    @FormUrlEncoded
    @POST("book/info")
    Observable<BaseResponse<BookResponse>> bookInfo(@FieldMap HashMap<String, Object> params);

    /** bookIds. */
    @FormUrlEncoded
    @POST("book/infos")
    Observable<BaseResponse<List<BookResponse>>> bookInfoArray(@FieldMap HashMap<String, Object> params);

    /** word: books whose name or author contains it. */
    @FormUrlEncoded
    @POST("book/search")
    Observable<BaseResponse<List<BookResponse>>> searchSuggest(@FieldMap HashMap<String, Object> params);

    /** word: names and authors that contain it. */
    @FormUrlEncoded
    @POST("book/suggest")
    Observable<BaseResponse<List<SearchSuggest>>> bookSearchSuggest(@FieldMap HashMap<String, Object> params);

    /** bookIds. */
    @FormUrlEncoded
    @POST("shelf/add")
    Observable<BaseResponse<String>> cloudAdd(@FieldMap HashMap<String, Object> params);

    /** bookIds. */
    @FormUrlEncoded
    @POST("shelf/delete")
    Observable<BaseResponse<String>> cloudDelete(@FieldMap HashMap<String, Object> params);

    /** The books of the user's cloud shelf. */
    @FormUrlEncoded
    @POST("shelf/sync")
    Observable<BaseResponse<List<BookResponse>>> cloudSync(@FieldMap HashMap<String, Object> params);

    /** bookIds and updateTimes (seconds, same order): the books updated after the time sent. */
    @FormUrlEncoded
    @POST("shelf/checkUpdate")
    Observable<BaseResponse<List<BookResponse>>> shelfCheckUpdate(@FieldMap HashMap<String, Object> params);

    /** bookId: the chapter list file, a JSON array of ChapterResponse. */
    @FormUrlEncoded
    @POST("book/chapterList")
    Observable<DownloadFileResponse> downloadChapterList(@FieldMap HashMap<String, Object> params);

    /**
     * bookId, chapterIds: a zip file with one "N.txt" per chapter when the user may read them all,
     * else a JSON reply whose data is the order for those not bought.
     */
    @FormUrlEncoded
    @POST("book/chapters")
    Observable<DownloadFileResponse> downloadChapters(@FieldMap HashMap<String, Object> params);

    /** bookId, chapterIds, autoBuy ("1"/"0"). Code 204 when the balance is short. */
    @FormUrlEncoded
    @POST("order/pay")
    Observable<BaseResponse<String>> payOrder(@FieldMap HashMap<String, Object> params);

    /** bookId, chapterIds. */
    @FormUrlEncoded
    @POST("order/info")
    Observable<BaseResponse<OrderInfoResponse>> orderInfo(@FieldMap HashMap<String, Object> params);

    /** bookId, content, commentId and replyTo (both optional, for a reply). */
    @FormUrlEncoded
    @POST("book/comment")
    Observable<BaseResponse<String>> comment(@FieldMap HashMap<String, Object> params);

    /** bookId, amount. Code 204 when the balance is short. */
    @FormUrlEncoded
    @POST("book/reward")
    Observable<BaseResponse<String>> reward(@FieldMap HashMap<String, Object> params);

    /** bookId, count. */
    @FormUrlEncoded
    @POST("book/flowers")
    Observable<BaseResponse<String>> sendFlowers(@FieldMap HashMap<String, Object> params);

    /** bookId, chapterId, type. */
    @FormUrlEncoded
    @POST("book/chapterFeedback")
    Observable<BaseResponse<String>> chapterFeedback(@FieldMap HashMap<String, Object> params);

    @GET("order/autoBuyList")
    Observable<BaseResponse<List<BookResponse>>> autoBuyList();

    @GET("font/list")
    Observable<BaseResponse<List<FontResponse>>> fontList();

    /** lastId: the whole list when the user has feedback after it, else an empty list. */
    @FormUrlEncoded
    @POST("feedback/list")
    Observable<BaseResponse<List<FeedBackResponse>>> feedbackList(@FieldMap HashMap<String, Object> params);

    /** content. */
    @FormUrlEncoded
    @POST("feedback/add")
    Observable<BaseResponse<String>> feedback(@FieldMap HashMap<String, Object> params);

    /** clientId. */
    @FormUrlEncoded
    @POST("push/bind")
    Observable<BaseResponse<String>> pushBinding(@FieldMap HashMap<String, Object> params);

    /** bookId. */
    @FormUrlEncoded
    @POST("order/cancelAutoBuy")
    Observable<BaseResponse<String>> cancelAutoBuy(@FieldMap HashMap<String, Object> params);

    @GET("app/update")
    Observable<BaseResponse<AppUpdateResponse>> checkUpdate();

    @GET("user/sign")
    Observable<BaseResponse<SignResponse>> userSign();

    @GET("user/account")
    Observable<BaseResponse<LoginResponse>> account();
}

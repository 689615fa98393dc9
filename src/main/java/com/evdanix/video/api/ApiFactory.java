/*
 * Builds and caches Retrofit clients for the app's several backends, and each client exposes the
 * same VideoApi endpoint interface over a different base URL and interceptor setup. Every getter
 * follows one pattern: it reads a preference or picks a base URL, and if its cached field is null
 * it builds the client. Building means an OkHttp client with a Stetho network interceptor and a
 * RequestInspector, wrapped in Retrofit with Gson conversion and RxJava2 call adapters, and the
 * created proxy is stored. Later calls return the stored proxy, so the URL and signing choice made
 * at the first successful build stay in force. A build that throws is caught, the field stays null
 * and the getter returns null.
 */
package com.evdanix.video.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evdanix.signature.RequestInspector;
import com.evdanix.video.config.AppConfig;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.BookCommodityBean;
import com.evdanix.video.bean.ChaptersLecture;
import com.evdanix.video.bean.ConsultBean;
import com.evdanix.video.bean.NavigatEntity;
import com.evdanix.video.bean.NormalShareInfo;
import com.evdanix.video.bean.ShareInfo;
import com.evdanix.video.bean.TimestampBean;
import com.evdanix.video.bean.Video;
import com.evdanix.video.bean.VideoUrlBean;
import com.evdanix.video.utils.PrefUtils;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * A holder of static members only. Each VideoApi field below caches the proxy for one backend, and
 * signInspector caches the signing interceptor used by the classroom client.
 */
@NBSInstrumented
public class ApiFactory {
    /**
     * Holds the Retrofit instance built most recently by getMainApi, getKetangApi, getVideoApi or
     * getTuApi; the other getters never assign it. Because those four overwrite it, it belongs to
     * no single backend. Once any of them has run, the retrofit == null test in getMainApi,
     * getKetangApi and getVideoApi is false, and a rebuild then depends only on that getter's own
     * field.
     */
    public static Retrofit retrofit;

    /**
     * Each field is null until its getter builds successfully. The fields are public, so setting
     * one back to null makes the next call to its getter rebuild the proxy with the current
     * settings.
     */
    public static VideoApi mainApi;
    public static VideoApi tuApi = null;
    public static VideoApi ruhangApi = null;
    public static VideoApi configApi = null;
    public static VideoApi spareApi = null;
    public static VideoApi reserveApi = null;
    public static VideoApi signedApi = null;
    public static VideoApi ketangApi = null;
    public static VideoApi courseVideoApi = null;


    /**
     * Created lazily by getSignInspector and then reused, so every client built through that
     * method shares this one interceptor instance.
     */
    public static RequestInspector signInspector = null;


    /**
     * Returns the proxy for the main service. The base URL comes from the api_duia_url preference,
     * falling back to a built-in default. Requests are signed only when a non-empty signkey
     * preference exists at build time; otherwise a RequestInspector built with no arguments is
     * installed.
     */
    public static VideoApi getMainApi(Context context) {
        // Read on every call but used only when building, so changing the preference has no effect
        // while mainApi is cached.
        String str = PrefUtils.getString(context, "api_duia_url", "https://service.example/");
        if (retrofit == null || mainApi == null)
            try {
                // The default inspector, built with no arguments; it is replaced below when a sign
                // key is stored.
                RequestInspector requestInspector = new RequestInspector();
                if (!TextUtils.isEmpty(PrefUtils.getString(context, "signkey", ""))){
                    // Pairs each KEY_ name with a parameter name, for example KEY_TOKEN with
                    // signtoken. The same four pairs are repeated in getSignedApi, getConfigApi
                    // and getSignInspector, so a rename must be made in all of them.
                    HashMap<String, String> integerStringHashMap = new HashMap<>();
                    integerStringHashMap.put("KEY_TOKEN", "signtoken");
                    integerStringHashMap.put("KEY_SIGN", "signature");
                    integerStringHashMap.put("KEY_PLATFORM", "platform");
                    integerStringHashMap.put("KEY_APP_VERSION", "appVersion");
                    // The stored preference value itself becomes the inspector's secret.
                    String key = PrefUtils.getString(context, "signkey", "");
                    requestInspector = new RequestInspector(integerStringHashMap, key);

                }
                Gson gson = new GsonBuilder().create();
                // OkHttp runs application interceptors such as the RequestInspector before network
                // interceptors. Stetho therefore sees each request in the form the inspector
                // passes on.
                OkHttpClient build = NBSOkHttp3Instrumentation.builderInit()
                        .addNetworkInterceptor(new StethoInterceptor())
                        .addInterceptor(requestInspector)
                        .build();
                // Gson maps JSON bodies onto the BaseModle beans.
                // RxJava2CallAdapterFactory.create() lets methods return Observable or Flowable,
                // and these run the call on the subscribing thread, so callers must subscribe off
                // the main thread.
                retrofit = new Retrofit.Builder()
                        .baseUrl(str)
                        .client(build)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
                mainApi = retrofit.create(VideoApi.class);
            } catch (Exception e) {
            }
        // Null if building threw, for example because the base URL stored in the preference could
        // not be parsed.
        return mainApi;
    }

    /**
     * Returns the proxy for the classroom host. The host is chosen from AppConfig.environment
     * rather than from a preference, and requests are signed with the shared inspector from
     * getSignInspector.
     */
    public static VideoApi getKetangApi(Context context) {
        String str = "https://classroom.example/";
        // The values 1, 2 and 3 select the plain host, the -dev host and the -test host. Any other
        // value keeps the default, which is the same as case 1.
        switch (AppConfig.environment) {
            case 1:
                str = "https://classroom.example/";
                break;
            case 2:
                str = "http://classroom-dev.example/";
                break;
            case 3:
                str = "http://classroom-test.example/";
                break;
        }
        if (retrofit == null || ketangApi == null)
            try {
                Gson gson = new GsonBuilder().create();
                // Unlike getSignedApi, this client reuses the single inspector from
                // getSignInspector each time it is rebuilt.
                OkHttpClient build = NBSOkHttp3Instrumentation.builderInit()
                        .addNetworkInterceptor(new StethoInterceptor())
                        .addInterceptor(getSignInspector())
                        .build();
                retrofit = new Retrofit.Builder()
                        .baseUrl(str)
                        .client(build)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
                ketangApi = retrofit.create(VideoApi.class);
            } catch (Exception e) {
            }
        return ketangApi;
    }

    /**
     * Returns the proxy for course video requests. The base URL comes from the api_duia_video_url
     * preference and the client uses an unsigned RequestInspector.
     */
    public static VideoApi getVideoApi(Context context) {
        String str = PrefUtils.getString(context, "api_duia_video_url", "https://classroom.example/");
        if (retrofit == null || courseVideoApi == null)
            try {
                Gson gson = new GsonBuilder().create();
                OkHttpClient build = NBSOkHttp3Instrumentation.builderInit()
                        .addNetworkInterceptor(new StethoInterceptor())
                        .addInterceptor(new RequestInspector())
                        .build();
                retrofit = new Retrofit.Builder()
                        .baseUrl(str)
                        .client(build)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
                courseVideoApi = retrofit.create(VideoApi.class);
            } catch (Exception e) {
            }
        return courseVideoApi;
    }


    /**
     * Returns a signed proxy for the service host chosen by AppConfig.environment, using the same
     * 1/2/3 scheme as getKetangApi. It builds its own RequestInspector from the key mapping and a
     * constant secret string instead of the shared one, and it never assigns the retrofit field.
     */
    public static VideoApi getSignedApi(Context context) {
        String str = "https://service.example/";
        switch (AppConfig.environment) {
            case 1:
                str = "https://service.example/";
                break;
            case 2:
                str = "http://service-dev.example/";
                break;
            case 3:
                str = "http://service-test.example/";
                break;
        }
        if (retrofit == null || signedApi == null)
            try {
                HashMap<String, String> integerStringHashMap = new HashMap<>();
                integerStringHashMap.put("KEY_TOKEN", "signtoken");
                integerStringHashMap.put("KEY_SIGN", "signature");
                integerStringHashMap.put("KEY_PLATFORM", "platform");
                integerStringHashMap.put("KEY_APP_VERSION", "appVersion");
                Gson gson = new GsonBuilder().create();
                OkHttpClient build = NBSOkHttp3Instrumentation.builderInit()
                        .addNetworkInterceptor(new StethoInterceptor())
                        .addInterceptor(new RequestInspector(integerStringHashMap, "SIGN_SECRET_PLACEHOLDER"))
                        .build();
                signedApi = new Retrofit.Builder()
                        .baseUrl(str)
                        .client(build)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(VideoApi.class);
            } catch (Exception e) {
            }
        return signedApi;
    }

    /**
     * Returns an unsigned proxy for the media host from the api_tu_url preference. Unlike the
     * other getters, it logs a build failure under the HttpServer tag before returning null.
     */
    public static VideoApi getTuApi(Context context) {
        String HOST_TU = PrefUtils.getString(context, "api_tu_url", "http://media.example");

        // Only tuApi decides whether to rebuild, but a successful build still overwrites the
        // shared retrofit field.
        if (tuApi == null || tuApi == null)
            try {
                Gson gson = new GsonBuilder().create();
                OkHttpClient build = NBSOkHttp3Instrumentation.builderInit()
                        .addNetworkInterceptor(new StethoInterceptor())
                        .addInterceptor(new RequestInspector())
                        .build();
                retrofit = new Retrofit.Builder()
                        .baseUrl(HOST_TU)
                        .client(build)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
                tuApi = retrofit.create(VideoApi.class);
            } catch (Exception e) {
                Log.e("HttpServer", "erro msg:" + e.toString());
                e.printStackTrace();
            }
        return tuApi;
    }

    /**
     * Returns an unsigned proxy for the host from the api_ruhang_url preference. It creates its
     * Retrofit inline and does not touch the shared retrofit field.
     */
    public static VideoApi getRuhangApi(Context context) {
        String HOST_RUHANG = PrefUtils.getString(context, "api_ruhang_url", "https://service.example/");

        if (ruhangApi == null || ruhangApi == null)
            try {
                Gson gson = new GsonBuilder().create();
                OkHttpClient build = NBSOkHttp3Instrumentation.builderInit()
                        .addNetworkInterceptor(new StethoInterceptor())
                        .addInterceptor(new RequestInspector())
                        .build();
                ruhangApi = new Retrofit.Builder()
                        .baseUrl(HOST_RUHANG)
                        .client(build)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(VideoApi.class);
            } catch (Exception e) {
            }
        return ruhangApi;
    }

    /**
     * Returns a signed proxy for the host from the api_config_url preference. It uses the same key
     * mapping and secret string as getSignedApi, and a build happens only while configApi is null.
     */
    public static VideoApi getConfigApi(Context context) {
        String str = PrefUtils.getString(context, "api_config_url", "https://service.example/");
        if (configApi == null) {
            try {
                HashMap<String, String> integerStringHashMap = new HashMap<>();
                integerStringHashMap.put("KEY_TOKEN", "signtoken");
                integerStringHashMap.put("KEY_SIGN", "signature");
                integerStringHashMap.put("KEY_PLATFORM", "platform");
                integerStringHashMap.put("KEY_APP_VERSION", "appVersion");
                Gson gson = new GsonBuilder().create();
                OkHttpClient build = NBSOkHttp3Instrumentation.builderInit()
                        .addNetworkInterceptor(new StethoInterceptor())
                        .addInterceptor(new RequestInspector(integerStringHashMap, "SIGN_SECRET_PLACEHOLDER"))
                        .build();
                configApi = new Retrofit.Builder()
                        .baseUrl(str)
                        .client(build)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(VideoApi.class);
            } catch (Exception e) {
            }
        }
        return configApi;
    }

    /**
     * Creates the signing interceptor on first use and returns the same instance afterwards. Its
     * mapping and secret match those in getSignedApi and getConfigApi, so classroom requests use
     * the same inspector configuration.
     */
    public static RequestInspector getSignInspector() {
        if (signInspector==null){
            HashMap<String, String> integerStringHashMap = new HashMap<>();
            integerStringHashMap.put("KEY_TOKEN", "signtoken");
            integerStringHashMap.put("KEY_SIGN", "signature");
            integerStringHashMap.put("KEY_PLATFORM", "platform");
            integerStringHashMap.put("KEY_APP_VERSION", "appVersion");

            signInspector = new RequestInspector(integerStringHashMap, "SIGN_SECRET_PLACEHOLDER");
        }

        return signInspector;
    }



    public interface VideoApi {

        @GET
        @Streaming
        Flowable<ResponseBody> downloadFile(@Url String fileUrl);

        @FormUrlEncoded
        @POST("getCourseLectures")
        Observable<BaseModle<Video>> getCourseLectures(@Field("courseId") int i);

        @FormUrlEncoded
        @POST("getCourseConfigs")
        Observable<BaseModle<List<NavigatEntity>>> getCourseConfigs(@Field("appType") int appType, @Field("skuId") int skuId);

        /**
         * Some Java parameter names differ from the names sent: line goes out as videoLine and
         * videoFrom as the lower-case videofrom. The server sees only the quoted names.
         */
        @FormUrlEncoded
        @POST("video/getVideoUrl")
        Observable<BaseModle<List<VideoUrlBean>>> getVideoUrl(@Field("courseId") int courseId,
                                                                  @Field("lectureId") int lectureId,
                                                                  @Field("videoLine") int line,
                                                                  @Field("videoType") int videoType,
                                                                  @Field("videofrom") int videoFrom);


        /**
         * Posts one feedback entry as twelve form fields, with device sent as modelNo. The result
         * is a raw BaseModle, so no payload type is declared.
         */
        @FormUrlEncoded
        @POST("video/collectFeedBack")
        Observable<BaseModle> collectFeedBack(@Field("appType") int appType,
                                     @Field("skuId") int skuId,
                                     @Field("courseId") int courseId,
                                     @Field("userId") int userId,
                                     @Field("classify") int classify,
                                     @Field("type") int type,
                                     @Field("content") String content,
                                     @Field("platform") int platform,
                                     @Field("version") String version,
                                     @Field("modelNo") String device,
                                     @Field("system") String system,
                                     @Field("mobile") String mobile);


        /**
         * userTakings carries JSON the caller has already serialized; Retrofit sends it as a plain
         * form string.
         */
        @FormUrlEncoded
        @POST("uploadVideoHistory")
        Observable<BaseModle<Object>> uploadVideoHistory(@Field("userId") int userId, @Field("userTakings") String json);

        /**
         * userId is a long here, while other methods take int ids; both are written to the form in
         * decimal.
         */
        @FormUrlEncoded
        @POST("area/startUpArea")
        Observable<BaseModle<String>> startUpArea(@Field("userId") long userId, @Field("areaId") int areaId);

        /**
         * Returns a Call instead of an Observable, so the caller runs it with execute() or
         * enqueue(). It posts with an empty body.
         */
        @POST("duiaApp/getTimestamp")
        Call<BaseModle<TimestampBean>> getTimestamp();

        /**
         * Also a Call. The sign argument is sent as the form field dicCode, and courseId is sent
         * as a string.
         */
        @FormUrlEncoded
        @POST("duiaApp/getStudyCoursePpt")
        Call<BaseModle<List<ChaptersLecture>>> getStudyCoursePpt(@Field("dicCode") String sign, @Field("courseId") String courseId);

        @FormUrlEncoded
        @POST("course/play")
        Observable<BaseModle<Video>> playCourse(@Field("courseId") int courseId);

        @FormUrlEncoded
        @POST("appShare/findForceShareList")
        Observable<BaseModle<ShareInfo>> findForceShareList(@Field("appType") int appType, @Field("shareTypeId") int shareTypeId);


        /**
         * Same fields as uploadVideoHistory, posted to a different path.
         */
        @FormUrlEncoded
        @POST("app/upload/video/history")
        Observable<BaseModle<Object>> uploadAppVideoHistory(@Field("userId") int userId, @Field("userTakings") String json);

        @FormUrlEncoded
        @POST("getZixunCount")
        Observable<BaseModle<ConsultBean>> getZixunCount(@Field("courseId") int courseId);

        /**
         * Takes the same two fields as findForceShareList but parses the reply into
         * NormalShareInfo instead of ShareInfo.
         */
        @FormUrlEncoded
        @POST("appShare/findCommonShareList")
        Observable<BaseModle<NormalShareInfo>> findCommonShareList(@Field("appType") int appType, @Field("shareTypeId") int shareTypeId);

        @FormUrlEncoded
        @POST("commitZixun")
        Observable<BaseModle> commitZixun(@Field("courseId") int courseId);


        /**
         * 获取教材列表
         */

        @FormUrlEncoded
        @POST("commodity/getBookCommodityList")
        Observable<BaseModle<BookCommodityBean>> getBookCommodityList(@Field("skuId") int skuId);
    }

}

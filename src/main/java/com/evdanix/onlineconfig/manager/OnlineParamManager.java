/*
 * Fetches key/value parameters from the config API, keeps them in SharedPreferences, and hands
 * them to an optional callback through a lazily created singleton. requestParams throttles
 * requests by a timestamp stored under "last_time". On a non-empty reply, cacheParams replaces
 * every stored preference with the new list, and getParam later reads single values back from that
 * store.
 */
package com.evdanix.onlineconfig.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evdanix.onlineconfig.bean.ParamListBean;
import com.evdanix.onlineconfig.retrofit.ApiClient;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.onlineconfig.retrofit.ResultCallback;
import com.evdanix.onlineconfig.util.SharedPrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class OnlineParamManager {
    private static OnlineParamManager instance = null;

    private OnlineParamManager() {
    }

    public static synchronized OnlineParamManager getInstance() {
        if (instance == null) {
            instance = new OnlineParamManager();
        }
        return instance;
    }

    private void notifyListener(ParamCallback callback, Map<String, String> params) {
        if (callback != null) {
            callback.onParamsLoaded(params);
        }
    }

    public void fetchParams(Context context) {
        requestParams(context, null);
    }

    /**
     * The callback fires only when a request is actually sent. A throttled call, or any exception
     * before enqueuing such as missing appType meta-data, returns silently without notifying it.
     */
    public void requestParams(final Context context, final ParamCallback callback) {
        try {
            // Requests are throttled by the time stored under "last_time".
            long lastTime = SharedPrefsUtils.getLong(context, "last_time", 0L);
            // A request is made once at least AppConfig.lectureCache milliseconds have passed. A
            // missing timestamp defaults to 0, so the first call normally goes through.
            if (System.currentTimeMillis() - lastTime >= AppConfig.lectureCache) {
                int app = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA).metaData.getInt("appType");
                // The timestamp is saved before the call is sent, so a failed request still blocks
                // retries until the interval passes.
                SharedPrefsUtils.putLong(context, "last_time", System.currentTimeMillis());
                ApiClient.createConfigApi().getParamList(app, 1, System.currentTimeMillis()).enqueue(new ResultCallback<BaseModle<List<ParamListBean>>>() {

                    @Override
                    public void onSuccess(Call<BaseModle<List<ParamListBean>>> call,
                                          Response<BaseModle<List<ParamListBean>>>
                            response) {
                        // A null or empty list leaves the stored parameters untouched and notifies
                        // the callback with an empty map.
                        if (response.body().getResInfo() != null && response.body().getResInfo().size() > 0) {
                            Map<String, String> paramMap = cacheParams(response.body().getResInfo(), context.getApplicationContext());
                            notifyListener(callback, paramMap);
                        } else {
                            notifyListener(callback, new HashMap<String, String>());
                        }

                    }
                    @Override
                    public void onError(Call<BaseModle<List<ParamListBean>>> call, Throwable t) {
                        notifyListener(callback, new HashMap<String, String>());

                    }
                });
            }
        } catch (Exception ignore) {

        }
    }

    public String getParam(Context context, String key) {
        // Returns "" for a key that was never stored.
        return SharedPrefsUtils.getString(context, key, "");
    }

    private Map<String, String> cacheParams(List<ParamListBean> paramList, Context context) {
        // clear() wipes the whole preference store, including "last_time", which is why the
        // timestamp is written again right after. A key repeated in the list keeps its last value.
        SharedPrefsUtils.clear(context);
        SharedPrefsUtils.putLong(context, "last_time", System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        for (ParamListBean bean : paramList) {
            map.put(bean.getParamKey(), bean.getParamValue());
            SharedPrefsUtils.putString(context, bean.getParamKey(), bean.getParamValue());
        }
        return map;
    }
    public interface ParamCallback{
        void onParamsLoaded(Map<String, String> params);
    }
}

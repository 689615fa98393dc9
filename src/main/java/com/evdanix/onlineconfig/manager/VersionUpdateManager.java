/*
 * Checks the config API for a newer app version and shows an update dialog when the reply applies,
 * through a lazily created singleton. checkUpdate stores the reply as JSON in the "online_update"
 * file cache and asks shouldUpdate whether to act. It then either shows or queues the dialog
 * through showUpdateDialog, or deletes the file at AppConfig.videoDb. The dismiss handler and this
 * instance share the dialogShowing flag and the optional dismissListener.
 */
package com.evdanix.onlineconfig.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.evdanix.onlineconfig.bean.VersionBean;
import com.evdanix.onlineconfig.dialog.UpdateDialog;
import com.evdanix.onlineconfig.retrofit.ApiClient;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.onlineconfig.retrofit.ResultCallback;
import com.evdanix.onlineconfig.util.FileCache;
import com.evdanix.onlineconfig.util.FileUtil;
import com.evdanix.puwmanager.PuwManager;
import com.evdanix.puwmanager.PuwPriority;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.mars.xlog.Log;

import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

@NBSInstrumented
public class VersionUpdateManager {
    private static VersionUpdateManager instance = null;
    /**
     * Reassigned on every checkUpdate call.
     */
    private FileCache store;
    private Call<BaseModle<VersionBean>> versionCall;
    /**
     * True from the moment a dialog is set up until its dismiss handler runs.
     */
    private boolean dialogShowing;
    private DismissCallback dismissListener;

    private VersionUpdateManager() {
    }

    public static synchronized VersionUpdateManager getInstance() {
        if (instance == null) {
            instance = new VersionUpdateManager();
        }
        return instance;
    }

    public void checkUpdate(final Context context, final boolean manual, final boolean background) {
        store = FileCache.open(context, "online_update");
        // Nothing is requested when the network is unavailable, and request errors are ignored, so
        // no dialog appears in either case.
        if (FileUtil.isNetworkAvailable(context)) {
            versionCall = ApiClient.createConfigApi()
                    .getVersion(FileUtil.getAppType(context), 1);
            versionCall.enqueue(new ResultCallback<BaseModle<VersionBean>>() {
                @Override
                public void onSuccess(Call<BaseModle<VersionBean>> call, Response<BaseModle<VersionBean>> response) {
                    try {
                        VersionBean bean = response.body().getResInfo();
                        if (bean != null) {
                            Gson gson = new Gson();
                            String json = gson instanceof Gson ?
                                    NBSGsonInstrumentation.toJson((Gson) gson, bean) :
                                    gson.toJson(bean);
                            // The cache is cleared before the new JSON is written, so only the
                            // latest reply stays under "appversion". A null payload leaves the
                            // previous entry in place.
                            store.clear();
                            store.put("appversion", json);
                            if (shouldUpdate(context, bean, manual)) {
                                showUpdateDialog(context, bean, background);
                            } else {
                                // This branch also runs when the server version is newer but its
                                // vipState excludes this kind of check.
                                File file = new File(AppConfig.videoDb);
                                if (file.exists()) {
                                    FileUtil.deleteFile(file);
                                }
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }

                @Override
                public void onError(Call<BaseModle<VersionBean>> call, Throwable t) {
                }
            });
        }
    }

    // vipState 0 applies always, 1 only when manual is false, 2 only when manual is true.
    private boolean shouldUpdate(Context context, VersionBean bean, boolean manual) {
        // Example: vipState 2 with manual false gives false even for a newer version. vipState 1
        // with manual false gives true if FileUtil.isNewerVersion accepts the server version over
        // the installed one. A null context always yields false.
        boolean result = false;
        if (context != null) {
            String currentVersion = FileUtil.getVersionName(context.getApplicationContext());
            boolean versionMatch = FileUtil.isNewerVersion(bean.getVersion(), currentVersion);
            result = (bean.getVipState() == 0
                    || (bean.getVipState() == 1 && !manual)
                    || (bean.getVipState() == 2 && manual))
                    && versionMatch;
        }
        return result;
    }
    private void showUpdateDialog(Context context, VersionBean bean,
                                  boolean background) {
        try {
            // A finishing Activity gets no dialog, while a non-Activity context is let through.
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                UpdateDialog dialog = new UpdateDialog(context, bean);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface di) {
                        if (dismissListener != null) {
                            dismissListener.onDismiss2(di);
                        }
                        dialogShowing = false;
                    }
                });
                dialogShowing = true;
                // With background set, the dialog is handed to PuwManager at the version-update
                // priority instead of being shown directly, so the flag is already true while it
                // waits in that queue.
                if (background) {
                    PuwManager.getInstance().add(dialog,
                            PuwPriority.VERSION_UPDATE.getmPriority());
                } else {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            Log.e("OnlineConfig", e.getMessage());
        }
    }
    public interface DismissCallback {
        void onDismiss2(DialogInterface dialog);
    }
}

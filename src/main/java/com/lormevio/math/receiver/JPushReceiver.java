/*
 * Handles JPush broadcasts by dispatching on the intent action. A tapped notification either
 * triggers navigation or marks a stored notice as shown. A received notification stores a notice
 * in the local message database and may notify the main screen over EventBus. A custom message may
 * log the user out and lead to the login screen. Each handler checks the EXTRA_EXTRA JSON for a
 * "type" key with fastjson and maps the same text into PushPayload or PushMessage with Gson, and
 * notificationManager is filled on the first broadcast.
 */
package com.lormevio.math.receiver;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.evdanix.notice.dao.JpushMessageEntityDao;
import com.evdanix.notice.model.JpushMessageEntity;
import com.evdanix.notice.utils.JpushMessageManager;
import com.evdanix.notice.utils.ServerTimeSync;
import com.evdanix.video.HorizontalVideoActivity;
import com.lormevio.app_login.activity.CheckUserInfoActivity;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.model.FeatureSwitches;
import com.lormevio.lib_core.utils.NoticeUtils;
import com.lormevio.lib_core.utils.NotificationUtils;
import com.lormevio.math.R;
import com.lormevio.math.activity.MathMainActivity;
import com.lormevio.math.bean.PushMessage;
import com.lormevio.math.event.PushMessageWrapper;
import com.lormevio.math.notice.PushPayload;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.ui.dialog.CustomDialog;
import com.ui.dialog.OnButtonClickListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JPushReceiver extends BroadcastReceiver {

    private Gson gson   = new Gson();
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            handleOpened(context, bundle);      // 点击通知
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            processMessage(context, bundle);    //接收通知
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Custom messages carry their JSON in EXTRA_EXTRA, and only the relogin handler
            // consumes them.
            processRelogin(context, bundle.getString(JPushInterface.EXTRA_EXTRA));
        }
    }

    /**
     * The handler is chosen by whether a "type" key is present: JSON with it is treated as a
     * notice payload, anything else is treated as a PushMessage, including JSON that fastjson
     * parses to null. For example, {"msgType":1} has no type key, goes to handleMessage and opens
     * the main screen.
     */
    private void handleOpened(Context context, Bundle bundle) {
        String json =  bundle.getString(JPushInterface.EXTRA_EXTRA);
        Map map = JSON.parseObject(json);
        if (map == null || !map.containsKey("type")) {
            handleMessage(json);
        } else {
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            handleNotice(context, notificationId, json);
        }
    }

    /**
     * Payloads whose isNotice() is false are ignored. When a row with the same id is already
     * stored, that stored row is flagged as shown and updated before the newly built entity is
     * passed to NoticeUtils.saveEntity.
     */
    private void handleNotice(Context context, int notificationId, String extras) {
        PushPayload pushPayload = gson.fromJson(extras, PushPayload.class);
        if (pushPayload != null && pushPayload.isNotice()) {
            // The create time comes from ServerTimeSync rather than the device clock, and the
            // tapped notification id is kept on the entity.
            JpushMessageEntity entity = new JpushMessageEntity(
                    Long.valueOf(pushPayload.getId()), Integer.valueOf(pushPayload.getType()),
                    0,Integer.valueOf(pushPayload.getSku()),  0x24,
                    pushPayload.getTitle(), pushPayload.getContent(), pushPayload.getImage(),
                    0, 0, 0, ServerTimeSync.getServerTime(),
                    Long.valueOf(pushPayload.getEndTime()), null, 0, 0, false, notificationId);
            JpushMessageEntityDao jpushMessageEntityDao =
                    JpushMessageManager.getInstance().getEntityDao(context);
            // This is the previously stored row for the same id, not the entity just built, so
            // only the stored copy gets isShow set here.
            JpushMessageEntity baiduMessageEntity =
                    jpushMessageEntityDao.load(entity.getId());
            if (baiduMessageEntity != null) {
                baiduMessageEntity.setIsShow(true);
                jpushMessageEntityDao.update(baiduMessageEntity);
            }
            NoticeUtils.saveEntity(entity);
            // Posted with a null entity, unlike processMessage, which posts the entity it stored.
            EventBus.getDefault().post(new PushMessageWrapper(null));
        }
    }

    /**
     * Dispatches on msgType: 1 opens the main screen, 0 opens a web page, and other values do
     * nothing. For type 0 the url field wins; if it is empty, the message content is used as the
     * URL instead, and if both are empty nothing opens.
     */
    private void handleMessage(String extras) {
        PushMessage pushMessage = gson.fromJson(extras, PushMessage.class);
        if (pushMessage != null) {
            switch (pushMessage.getMsgType()) {
                case 1:
                    openMainActivity();
                    break;
                case 0:
                    String url = pushMessage.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        url = pushMessage.getMsgContent();
                    }
                    if (!TextUtils.isEmpty(url)) {
                        openWebView(url);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs when a notification arrives. It takes EXTRA_EXTRA by scanning the bundle keys, returns
     * early when the JSON has no "type" key, and for notice payloads writes the row keyed by the
     * payload id, marked as not yet shown.
     */
    private void processMessage(Context context, Bundle bundle) {
        int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        String content = null;
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                content = bundle.getString(key);
            }
        }
        Logger.d("processMessage : messageContent " + content);
        if (!TextUtils.isEmpty(content)) {
            Map map = JSON.parseObject(content);
            // Only typed payloads are stored; untyped ones are handled only when the user taps
            // them, through handleOpened.
            if (!map.containsKey("type")) {
                return;
            }
            PushPayload pushPayload = gson.fromJson(content, PushPayload.class);
            if (pushPayload != null && pushPayload.isNotice()) {
                JpushMessageEntity entity = new JpushMessageEntity(
                        Long.valueOf(pushPayload.getId()), Integer.valueOf(pushPayload.getType()),
                        0, Integer.valueOf(pushPayload.getSku()), 0x24,
                        pushPayload.getTitle(), pushPayload.getContent(), pushPayload.getImage(),
                        0, 0, 0, ServerTimeSync.getServerTime(),
                        Long.valueOf(pushPayload.getEndTime()), null, 0, 0, false, notificationId);
                JpushMessageEntityDao jpushMessageEntityDao =
                        JpushMessageManager.getInstance().getEntityDao(context);
                entity.setIsShow(false);
                // getInt returns 0 when the bundle lacks the extra, so a missing notification id
                // is stored as -1.
                entity.setNotificationId(notificationId == 0 ? -1 : notificationId);
                // If the entity's create time is 0, the device clock is used instead.
                if (entity.getCreateTime() == 0) {
                    entity.setCreateTime(System.currentTimeMillis());
                }
                // insertOrReplace means a repeated push with the same key overwrites the earlier
                // row instead of adding a second one.
                jpushMessageEntityDao.insertOrReplace(entity);
                Activity topActivity = ActivityUtils.getTopActivity();
                // The live event is sent only when MathMainActivity is on top and NoticeUtils does
                // not suppress it; otherwise the message exists only in the database.
                if (topActivity != null && topActivity instanceof MathMainActivity
                        && !NoticeUtils.isSuppressed(topActivity)) {
                    EventBus.getDefault().post(new PushMessageWrapper(entity));
                }
            }
        }
    }

    /**
     * Acts only when the message JSON has a needAlert field: missing or unparsable JSON leaves
     * needAlert at -1 and returns, while any other value, including 0, continues. With no usable
     * top activity, it sets the feature switch and posts a background notification. If a dialog is
     * already showing or no token is held, it stops. Otherwise the user is logged out and then
     * either shown a dialog during video playback or sent to the login screen.
     */
    private void processRelogin(Context context, String json) {
        Logger.d("processRelogin : json " + json);
        int needAlert = -1;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                needAlert = jsonObject.optInt("needAlert", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (-1 == needAlert) { //未取到 needAlert, 直接返回
            return;
        }
        Activity currentActivity = ActivityUtils.getTopActivity();
        if (currentActivity == null || currentActivity.isFinishing()) {
            // No live activity can host a dialog, so only the switch and the background
            // notification record the forced logout.
            FeatureSwitches.Switch.enabled = true;
            showLoginOutNotification(context);
            return;
        }

        CustomDialog customDialog = AppInitializer.getInstance().getDialog();
        if (customDialog != null && customDialog.isShowing()) { //已经出现弹窗,直接返回
            return;
        }
        // The token is read into userName. An empty token means logout already happened, which
        // also stops a second relogin message from repeating the flow.
        String userName = AppInitializer.getInstance().getComponent().environment()
                .currentUserType().getToken();
        if (TextUtils.isEmpty(userName)) { //退出成功了,直接返回
            return;
        }
        AppInitializer.getInstance().getComponent().environment()
                .currentUserType().logout();

        if (currentActivity instanceof HorizontalVideoActivity) {
            // 播放视频
            Logger.d("logintest : jpush 当前视频播放,弹重新登录框,传false");
            // The lock is held from before the dialog is built until after setDialog has stored
            // it.
            AppInitializer.getInstance().getLock().lock();
            // On confirm, dismisses whichever dialog AppInitializer currently holds and opens the
            // login route in a new, cleared task with IS_LOGIN_OUT false.
            OnButtonClickListener listener = (view, position) -> {
                CustomDialog customDialogTmp = AppInitializer.getInstance().getDialog();
                if (customDialogTmp != null && customDialogTmp.isShowing()) {
                    customDialogTmp.dismiss();
                }
                ARouter.getInstance().build("/login/LoginActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .withBoolean("IS_LOGIN_OUT", false)
                        .navigation();
            };
            // Not cancelable, so back presses and outside taps do not close it; the confirm view
            // id is registered with addResourceId next to the listener.
            CustomDialog customDialogTmp = new CustomDialog.Builder(currentActivity)
                    .setCancelable(false)
                    .setCustomLayout(R.layout.normal_login_dialog)
                    .setAnimationsEnabled(true)
                    .setFullWidth()
                    .setText(R.id.tv_title, AppInitializer.getInstance().getApplication().getString(R.string.dialog_login_error_title))
                    .addResourceId(R.id.tv_right_confirm)
                    .setListener(listener)
                    .create();
            customDialogTmp.show();
            // Stored so that later relogin messages find it showing and return early.
            AppInitializer.getInstance().setDialog(customDialogTmp);
            AppInitializer.getInstance().getLock().unlock();
        } else {
            Logger.d("logintest : jpush 直接进入登录页,传true");
            // When AppUtils.isAppForeground() is false, no login screen opens here; the switch is set
            // instead.
            if (AppUtils.isAppForeground()) {
                // IS_LOGIN_OUT is true here, while the video dialog path passes false.
                ARouter.getInstance().build("/login/LoginActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .withBoolean("IS_LOGIN_OUT", true)
                        .navigation();
            } else {
                FeatureSwitches.Switch.enabled = true;
            }
        }
        // Reached on both branches; showLoginOutNotification itself returns early when
        // AppUtils.isAppForeground() is true.
        showLoginOutNotification(context);
    }

    /**
     * Posts a system notification only when the app is in the background; tapping it opens
     * CheckUserInfoActivity with IS_FORM_NOTIFICATION set. Request code 0 with FLAG_UPDATE_CURRENT
     * makes repeated calls share one PendingIntent and refresh its extras.
     */
    private void showLoginOutNotification(Context context) {
        if (AppUtils.isAppForeground()) { //app 在前台, 不用显示通知
            return;
        }
        Intent intent = new Intent(context, CheckUserInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IS_FORM_NOTIFICATION", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(R.string.online_app_name);
        String desc =   context.getString(R.string.login_out_tip);
        NotificationUtils.Companion.show(context, title, desc, pendingIntent);
    }


    /**
     * Opens the generic web page route with the given URL and an empty title.
     */
    private void openWebView(String url) {
        ARouter.getInstance().build("/web/normal/WebViewActivity")
                .withString("URL", url)
                .withString("TITLE", "")
                .navigation();
    }

    private void openMainActivity() {
        ARouter.getInstance().build("/math/MainActivity").navigation();
    }
}

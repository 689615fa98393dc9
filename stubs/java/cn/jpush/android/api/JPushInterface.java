/**
 * Stand-in for the JPush SDK (not served): the push client's static interface. There is no push
 * service behind it, so no message ever arrives: the tags are kept in this process, and
 * each tag or alias operation reports its result at once (sequence numbers are not kept), as
 * JPush does, by a broadcast to the app's JPushMessageReceiver. Clearing notifications clears
 * them from the notification manager.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Action under which JPushMessageReceiver gets the results of tag and alias operations. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    /** Extras of an operation result (ACTION_RECEIVE_MESSAGE). */
    public static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";
    public static final String EXTRA_TAGS = "cn.jpush.android.TAGS";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";

    public static final String OPERATION_TAG = "tag";
    public static final String OPERATION_ALIAS = "alias";

    private static final Set<String> tags = new LinkedHashSet<>();

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setChannel(Context context, String channel) {
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        ArrayList<String> result;
        synchronized (tags) {
            tags.clear();
            if (newTags != null) {
                tags.addAll(newTags);
            }
            result = new ArrayList<>(tags);
        }
        sendTagResult(context, result);
    }

    public static void getAllTags(Context context, int sequence) {
        ArrayList<String> result;
        synchronized (tags) {
            result = new ArrayList<>(tags);
        }
        sendTagResult(context, result);
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        sendAliasResult(context, newAlias);
    }

    public static void deleteAlias(Context context, int sequence) {
        sendAliasResult(context, null);
    }

    /** Whether pushing is stopped; no message arrives either way. */
    private static volatile boolean stopped;

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    private static void sendTagResult(Context context, ArrayList<String> result) {
        Intent intent = resultIntent(context, OPERATION_TAG);
        intent.putStringArrayListExtra(EXTRA_TAGS, result);
        context.sendBroadcast(intent);
    }

    private static void sendAliasResult(Context context, String result) {
        Intent intent = resultIntent(context, OPERATION_ALIAS);
        intent.putExtra(EXTRA_ALIAS, result);
        context.sendBroadcast(intent);
    }

    private static Intent resultIntent(Context context, String operation) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_OPERATION, operation);
        return intent;
    }
}

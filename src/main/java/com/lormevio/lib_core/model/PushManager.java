/*
 * Syncs the current user's JPush tags and alias, and clears notifications. syncPushTags reads the
 * latest user from the session stream, then builds a tag set from a fixed base tag, a login tag
 * and the tags from JpushMessageManager. It then sets the tags, sets or deletes the alias
 * depending on the token, and requests all tags.
 */
package com.lormevio.lib_core.model;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.evdanix.notice.utils.JpushMessageManager;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.utils.ListUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class PushManager {

    public static void syncPushTags() {
        final Set<String> set = new HashSet<>();
        set.add("appId_1");
        final AtomicReference<Long> userId = new AtomicReference<>(0L);
        final AtomicReference<Boolean> isLogin = new AtomicReference<>(false);
        // When the session stream replays its latest user during subscribe, the callback runs here
        // before dispose. A NullUser is filtered out, which leaves userId at 0 and isLogin false.
        AppInitializer.getInstance().getComponent().environment().currentUserType().observe().filter((Predicate<UserState>) UserState::isNotNull).map(UserCastMapper.of(User.class)).subscribe(new Consumer<User>() {
            @Override
            public void accept(User duiaUser) {
                String userIdStr = duiaUser.getUserId();
                if (!TextUtils.isEmpty(userIdStr)) {
                    set.add("login_user");
                    isLogin.set(true);
                    // Throws NumberFormatException if the id is not a decimal number.
                    userId.set(Long.valueOf(userIdStr));
                }
            }
        }).dispose();

        /**
         * 获取JPush相关的Tags
         */
        List<String> tags = JpushMessageManager.getInstance().getPushTags(userId.get(), 202L, isLogin.get());
        if (ListUtils.isNotEmpty(tags)) {
            for (String tag : tags) {
                set.add(tag);
            }
        }
        // The integer arguments are sequence numbers that JPush reports back with each operation's
        // result, which tells the four calls apart.
        JPushInterface.setTags(AppInitializer.getInstance().getApplication(), 1, set);

        String token = AppInitializer.getInstance().getComponent().environment().currentUserType().getToken();
        if (!TextUtils.isEmpty(token)) {
            JPushInterface.setAlias(AppInitializer.getInstance().getApplication(), 2, token);
        } else {
            JPushInterface.deleteAlias(AppInitializer.getInstance().getApplication(), 3);
        }

        JPushInterface.getAllTags(AppInitializer.getInstance().getApplication(), 4);
    }

    public static void clearNotification(Context context, int notifyId) {
        // A notifyId of -1 clears all notifications; any other value is treated as the id of a
        // single notification.
        if (notifyId == -1) {
            //清除所有通知栏
            JPushInterface.clearAllNotifications(context);
        } else {
            //清除指定通知ID
            JPushInterface.clearNotificationById(context, notifyId);
        }
    }
}

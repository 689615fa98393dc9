/*
 * Receives JPush callbacks for tag and alias operations and only writes their results to the debug
 * log. Tag results are logged only when the returned tag set is non-null, while the alias result
 * is logged every time, even when it is null.
 */
package com.lormevio.math.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.orhanobut.logger.Logger;

import java.util.Set;

public class DuiaJPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Set tags = jPushMessage.getTags();
        if (null != tags) {
            Logger.d("DuiaJPushMessageReceiver tags: " + tags.toString());
        }
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Set tags = jPushMessage.getTags();
        if (null != tags) {
            Logger.d("DuiaJPushMessageReceiver tags: " + tags.toString());
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.d("DuiaJPushMessageReceiver alias: " + jPushMessage.getAlias());
    }
}

package com.lormevio.lib_core.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evdanix.notice.dao.JpushMessageEntityDao;
import com.evdanix.notice.model.JpushMessageEntity;
import com.evdanix.notice.utils.JpushMessageManager;
import com.lormevio.lib_core.AppInitializer;

/**
 * What the main screen and the push receiver do with a pushed notice.
 */
public class NoticeUtils {

    /**
     * A tapped notice (in its dialog or in the notice list) opens the page it links to. A notice
     * without a link, or null (its row is gone), opens nothing.
     */
    public static void handleEntity(JpushMessageEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getLinkUrl())) {
            return;
        }
        ARouter.getInstance().build("/web/normal/WebViewActivity")
                .withString("URL", entity.getLinkUrl())
                .withString("TITLE", entity.getTitle())
                .navigation();
    }

    /**
     * Stores a notice unless a row with its id is stored already, so a stored copy keeps its shown
     * flag.
     */
    public static void saveEntity(JpushMessageEntity entity) {
        JpushMessageEntityDao dao = JpushMessageManager.getInstance().getEntityDao(AppInitializer.getInstance().getApplication());
        if (dao.load(entity.getId()) == null) {
            dao.insert(entity);
        }
    }

    /**
     * A finishing activity gets no notice dialog.
     */
    public static boolean isSuppressed(Activity activity) {
        return activity.isFinishing();
    }
}

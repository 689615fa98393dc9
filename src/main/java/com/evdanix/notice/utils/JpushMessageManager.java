/*
 * Serves as the entry point for push messages. Its chained setters write the shared NoticeConfig
 * values, and getPushTags builds the tag list for the current environment. fetchMessage pulls one
 * message from the server, stores it through greenDAO and loads its image through ImageLoader,
 * then passes the bitmap to the stored PushBitmapCallback. fetchUnreadCount checks a list of ids
 * against the server and reports through a ResultCallback. All entity reads and writes go through
 * the DaoManager session.
 */
package com.evdanix.notice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evdanix.notice.api.NoticeApi;
import com.evdanix.notice.api.PushBitmapCallback;
import com.evdanix.notice.api.ResultCallback;
import com.evdanix.notice.dao.JpushMessageEntityDao;
import com.evdanix.notice.model.JpushMessageEntity;
import com.evdanix.notice.utils.net.BaseModel;
import com.evdanix.notice.utils.net.BaseObserver;
import com.evdanix.notice.utils.net.RxSchedulers;
import com.evdanix.notice.utils.net.ServiceGenerator;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

import java.util.ArrayList;
import java.util.List;

public class JpushMessageManager {
    /**
     * release sets this to null, so the next getInstance builds a fresh manager.
     */
    private static volatile JpushMessageManager instance = null;
    /**
     * Only the callback from the latest loadImage call is kept. A result from an earlier request
     * goes to the newest callback, and a result that arrives after release is dropped.
     */
    private PushBitmapCallback callback;

    private JpushMessageManager() {
    }

    public static JpushMessageManager getInstance() {
        if (instance == null) {
            synchronized (JpushMessageManager.class) {
                if (instance == null) {
                    instance = new JpushMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载消息图片，成功后回调位图
     *
     * @param entity 消息实体
     */
    public void loadImage(final Context context, final JpushMessageEntity entity, PushBitmapCallback callback) {
        // Nothing is fetched without a callback. The image path is turned into a full, encoded URL
        // by UrlUtils.buildUrl before it is parsed.
        if (callback != null) {
            this.callback = callback;
            ImageLoader.fetchBitmap(context, Uri.parse(UrlUtils.buildUrl(entity.getImage())), new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // The callback fires only when a callback is still stored and a bitmap was
                    // decoded. Failures end in the empty onFailureImpl, so the callback is never
                    // told about them.
                    if (JpushMessageManager.this.callback != null && bitmap != null) {
                        JpushMessageManager.this.callback.onBitmapReady(entity, Bitmap.createBitmap(bitmap));
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                }
            });
        }
    }

    /**
     * Clears the callback so pending image results are dropped, then drops the singleton. A later
     * getInstance returns a new object with no callback.
     */
    public void release() {
        if (callback != null) {
            callback = null;
        }
        instance = null;
    }

    /**
     * Every call goes through DaoManager, so the first use opens the database with the given
     * context.
     */
    public JpushMessageEntityDao getEntityDao(Context context) {
        return DaoManager.getInstance(context).getDaoSession().getJpushMessageEntityDao();
    }

    /**
     * Returns null when no row has this id, as greenDAO load does.
     */
    public JpushMessageEntity loadEntity(Context context, long id) {
        return getEntityDao(context).load(id);
    }

    public void updateEntity(Context context, JpushMessageEntity entity) {
        getEntityDao(context).update(entity);
    }

    /**
     * These setters write global NoticeConfig state and return this manager for chaining.
     */
    public JpushMessageManager setToken(String token) {
        NoticeConfig.setToken(token);
        return this;
    }

    public JpushMessageManager setUserId(int userId) {
        NoticeConfig.setUserId(userId);
        return this;
    }

    public JpushMessageManager setBaseUrl(String baseUrl) {
        NoticeConfig.setBaseUrl(baseUrl);
        return this;
    }

    public JpushMessageManager setDebug(boolean debug) {
        NoticeConfig.setDebug(debug);
        return this;
    }

    public JpushMessageManager setEnvironment(int environment) {
        NoticeConfig.setEnvironment(environment);
        return this;
    }

    public JpushMessageManager setPackageName(String packageName) {
        NoticeConfig.setPackageName(packageName);
        return this;
    }

    /**
     * Environment 64769 with userId 7 and isVip true gives SYSMSG, SYSMSG_VIP_7 and SYSMSG_VIP.
     * Environments 64770 to 64772 give the same tags with a _dev suffix, plus a leading "dev" tag.
     * Any other environment yields an empty list.
     */
    public List<String> getPushTags(long userId, long level, boolean isVip) {
        List<String> pushTags = new ArrayList<>();
        // 64769 使用线上标签，其余环境使用 dev 标签
        switch (NoticeConfig.getEnvironment()) {
            case 64769:
                pushTags.add("SYSMSG");
                if (isVip) {
                    pushTags.add("SYSMSG_VIP_" + userId);
                    pushTags.add("SYSMSG_VIP");
                } else {
                    pushTags.add("SYSMSG_VIP0_" + userId);
                    pushTags.add("SYSMSG_VIP0");
                }
                break;
            case 64770:
            case 64771:
            case 64772:
                pushTags.add("dev");
                pushTags.add("SYSMSG_dev");
                if (isVip) {
                    pushTags.add("SYSMSG_VIP_" + userId + "_dev");
                    pushTags.add("SYSMSG_VIP_dev");
                } else {
                    pushTags.add("SYSMSG_VIP0_" + userId + "_dev");
                    pushTags.add("SYSMSG_VIP0_dev");
                }
                break;
            default:
                break;
        }
        return pushTags;
    }

    /**
     * Requests the message for the configured user. The id is narrowed to int, and the VIP flag is
     * sent as 1 for VIP or 2 otherwise. RxSchedulers.compose sets the threads for the request and
     * for result delivery.
     */
    public void fetchMessage(Context context, long id, boolean isVip, PushBitmapCallback callback) {
        ServiceGenerator.getOldService(NoticeApi.class)
                .getNewPushMessage(NoticeConfig.getUserId(), (int) id, isVip ? 1 : 2)
                .compose(RxSchedulers.compose())
                .subscribe(new BaseObserver() {
                    @Override
                    protected void onSuccess(Object o) {
                        // The raw observer result is cast here, so a different type would throw
                        // ClassCastException.
                        handleEntity((JpushMessageEntity) o);
                    }

                    // 仅未展示过的消息才加载图片并入库
                    protected void handleEntity(JpushMessageEntity entity) {
                        // A stored message whose isShow is true is skipped. A new message, or one
                        // not yet shown, has its image loaded and its row replaced with the
                        // server's version through insertOrReplace.
                        if (entity != null) {
                            JpushMessageEntity oldEntity = getEntityDao(context).load(entity.getId());
                            if (oldEntity != null) {
                                if (!oldEntity.getIsShow()) {
                                    loadImage(context, entity, callback);
                                    getEntityDao(context).insertOrReplace(entity);
                                }
                            } else {
                                loadImage(context, entity, callback);
                                getEntityDao(context).insertOrReplace(entity);
                            }
                        }
                    }

                    @Override
                    protected void onException(BaseModel model) {
                        super.onException(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Unlike fetchMessage, this method is static, and ids is sent to the server unchanged. A
     * non-null array goes to the callback along with 0 and false. A null result uses the
     * two-argument overload with 0 and false. Errors reach only BaseObserver, so the callback is
     * not called for them.
     */
    public static void fetchUnreadCount(String ids, ResultCallback callback) {
        ServiceGenerator.getOldService(NoticeApi.class)
                .checkIdsValidity(ids)
                .compose(RxSchedulers.compose())
                .subscribe(new BaseObserver<Integer[]>() {
                    @Override
                    protected void onSuccess(Integer[] o) {
                        handleResult((Integer[]) o);
                    }

                    protected void handleResult(Integer[] result) {
                        if (result != null) {
                            if (callback != null) {
                                callback.onResult(result, 0, false);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(0, false);
                            }
                        }
                    }

                    @Override
                    protected void onException(BaseModel model) {
                        super.onException(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}

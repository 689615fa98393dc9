/*
 * Shows the locally stored push messages as a list, newest first, and lets the user open one or
 * clear them all. On create, the views are bound, the title bar is set up, messages are loaded
 * from the entity DAO and sorted, and then their ids are sent to
 * JpushMessageManager.fetchUnreadCount. That call fills validIds through a callback. The validIds
 * list then decides whether tapping a row broadcasts the message or only shows a toast. Clearing
 * goes through a confirm dialog, deletes every stored entity and posts to the handler, which
 * reloads the DAO and switches between the list and the empty view.
 */
package com.evdanix.notice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdanix.notice.R;
import com.evdanix.notice.api.ResultCallback;
import com.evdanix.notice.api.ViewCallbacks;
import com.evdanix.notice.model.JpushMessageEntity;
import com.evdanix.notice.utils.DateUtils;
import com.evdanix.notice.utils.ImageLoader;
import com.evdanix.notice.utils.JpushMessageManager;
import com.evdanix.notice.utils.NoticeConfig;
import com.evdanix.notice.utils.ServerTimeSync;
import com.evdanix.notice.utils.StringUtils;
import com.evdanix.notice.utils.ToastUtils;
import com.evdanix.notice.utils.UrlUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.barlibrary.ImmersionBar;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AdNotifyActivity extends FragmentActivity {

    private TitleView titleView;
    /**
     * Shared by the adapter, the clear action and the handler. The handler replaces it with a
     * fresh loadAll() result, and the adapter always reads this field, so it sees the new list.
     */
    private List<JpushMessageEntity> messages;
    private ListView listView;
    private MessageAdapter adapter;
    public ImmersionBar immersionBar;
    private ProgressFrameLayout progressLayout;
    private int refreshWhat = 218406;
    /**
     * Ignores msg.what and re-reads every entity from the DAO. After a clear-all this normally
     * finds nothing and shows the enlarged empty-state text in place of the list.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            messages = JpushMessageManager.getInstance().getEntityDao(getApplicationContext()).loadAll();
            if (messages == null || messages.isEmpty()) {
                progressLayout.showEmpty(getString(R.string.notice_empty_tip));
                if (progressLayout != null) {
                    TextView tv = progressLayout.findViewById(R.id.text_title);
                    tv.setTextSize(18);
                }
                listView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Stays null until the server callback runs. While it is null or empty, rows fall back to
     * comparing the message end time with server time.
     */
    private List<Integer> validIds;
    private ResultCallback idsCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window features are requested before super.onCreate and setContentView, because
        // Android rejects feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        if (useImmersion()) {
            initImmersion();
        }
        setContentView(R.layout.notice_activity_ad_notify);
        // Order matters: setupTitle calls loadMessages, which fills messages, and fetchValidIds
        // only builds its request when messages is non-empty.
        bindViews();
        setupTitle();
        fetchValidIds();

    }

    private void fetchValidIds() {
        // Collects the ids the server reports back; only those messages may still be opened
        idsCallback = new ResultCallback() {
            @Override
            public void onResult(int resultCode, boolean b) {

            }

            @Override
            public void onResult(Object o, int resultCode, boolean b) {
                // Created lazily, and each callback appends to it. Repeated results therefore add
                // to the list instead of replacing it.
                if (validIds == null) {
                    validIds = new ArrayList<>();
                }
                // The three-argument onResult is the only one that reads data, and it expects the
                // result object to be an Integer array.
                Integer[] ids = (Integer[]) o;
                for (int id : ids) {
                    validIds.add(id);
                }

            }
        };
        if (messages != null && messages.size() > 0) {
            // Joins the ids with commas. For ids 3, 7 and 9 the buffer holds "3,7,9," and the
            // trailing comma is cut, giving "3,7,9".
            StringBuffer buffer = new StringBuffer();
            for (JpushMessageEntity entity : messages) {
                buffer.append(entity.getId() + ",");
            }
            String str = buffer.toString();
            if (!TextUtils.isEmpty(str)) {
                str = str.substring(0, str.length() - 1);
            }
            if (!TextUtils.isEmpty(str)) {
                JpushMessageManager.fetchUnreadCount(str, idsCallback);
            }
        }
    }

    public void bindViews() {
        titleView = (TitleView) findViewById(R.id.ad_notify_titleview);
        listView = (ListView) findViewById(R.id.lv_tab);
        progressLayout = (ProgressFrameLayout) findViewById(R.id.ProgressframeLayout);
    }


    public void setupTitle() {
        // Sets a white background, the centred title, a delete icon on the right that asks to
        // clear all, and a back icon on the left that finishes the activity.
        titleView.setBgColor(R.color.cl_ffffff).setMiddleTitle("重要通知", R.color.cl_333333)
                .setRightImageAction(R.drawable.notice_delete, new TitleView.OnTitleClickListener() {
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        confirmClearAll();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }).setLeftImageAction(R.drawable.notice_title_back, new TitleView.OnTitleClickListener() {
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Loading happens here, so messages is populated before onCreate reaches fetchValidIds.
        loadMessages();
    }

    public void loadMessages() {
        messages = JpushMessageManager.getInstance().getEntityDao(getApplicationContext()).loadAll();
        adapter = new MessageAdapter();
        // The adapter is created in both branches, so the handler can call notifyDataSetChanged,
        // but it is attached to the ListView only when there is data.
        if (messages.size() == 0) {
            progressLayout.showEmpty(getString(R.string.notice_empty_tip));
            if (progressLayout != null) {
                TextView tv = progressLayout.findViewById(R.id.text_title);
                tv.setTextSize(18);
            }
        } else {
            // Newest messages first
            Collections.sort(messages, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCreateTime((JpushMessageEntity) o1, (JpushMessageEntity) o2);
                }

                public int compareCreateTime(JpushMessageEntity o1, JpushMessageEntity o2) {
                    long createTime1 = o1.getCreateTime();
                    long createTime2 = o2.getCreateTime();
                    // Sorts descending by create time. With o1 at 200 and o2 at 100, createTime2 <
                    // createTime1 returns -1, so o1 comes first.
                    return createTime2 < createTime1 ? -1 : (createTime1 == createTime2 ? 0 : 1);
                }
            });
            listView.setAdapter(adapter);
        }
    }


    protected void confirmClearAll() {
        // With nothing to clear, a toast is shown and the dialog is skipped.
        if (messages == null || messages.size() == 0) {
            ToastUtils.show(this, getString(R.string.notice_clear_tip));
            return;
        }
        final LoginOutDialog dialog = LoginOutDialog.newInstance(true, true, Gravity.CENTER);
        dialog.setTitle("提示").setContent("是否清空所有通知")
                .setLeftListener(new ViewCallbacks.OnViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        dialog.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }).setRightListener(new ViewCallbacks.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Deletes from storage first, then empties the in-memory list, then lets the
                // handler reload and show the empty state. The dialog dismisses itself after this
                // listener returns.
                JpushMessageManager.getInstance().getEntityDao(getApplicationContext()).deleteAll();
                messages.clear();
                handler.sendEmptyMessage(refreshWhat);
                NBSActionInstrumentation.onClickEventExit();
            }
        }).show(getSupportFragmentManager(), null);
    }

    private class MessageAdapter extends BaseAdapter {
        public int getCount() {
            // Counts the current messages field, which the handler may have replaced.
            return messages.size();
        }

        public Object getItem(int paramInt) {
            return null;
        }

        public long getItemId(int paramInt) {
            return 0L;
        }

        public View getView(int paramInt, View convert, ViewGroup paramViewGroup) {
            // Inflates a new row on every call and ignores convert, so the ViewFinder tag cache
            // below starts empty for each row.
            View itemView = LayoutInflater.from(AdNotifyActivity.this).inflate(R.layout.notice_ad_item_msglist, paramViewGroup, false);
            final TextView title = ViewFinder.findView(itemView, R.id.tv_msgtitle);
            TextView createTime = ViewFinder.findView(itemView, R.id.tv_time);
            SimpleDraweeView msgIcon = ViewFinder.findView(itemView, R.id.iv_msgitem);
            // Formats the create time as month and day in the default locale.
            SimpleDateFormat sf = new SimpleDateFormat("MM月dd日", Locale.getDefault());
            final JpushMessageEntity message = messages.get(paramInt);
            if (StringUtils.nullToEmpty(message.getImage()).equals("") || StringUtils.nullToEmpty(message.getImage()).contains("http")) {
                ImageLoader.loadImage(msgIcon, UrlUtils.buildUrl(message.getImage()));
            } else {
                ImageLoader.loadImage(msgIcon, UrlUtils.buildUrl(message.getImage()));
            }
            title.setText(message.getTitle());
            String timeStr = DateUtils.formatTime(message.getCreateTime(), sf);
            createTime.setText(timeStr);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Re-reads the entity by id so the checks below use the stored copy rather
                    // than the adapter's.
                    JpushMessageEntity msg = JpushMessageManager.getInstance().loadEntity(AdNotifyActivity.this, message.getId().longValue());
                    // The action comes from NoticeConfig, and the intent is limited to this app's
                    // package. The id travels as a string extra "notice_id", and the intent is
                    // sent only through LocalBroadcastManager.
                    Intent intent = new Intent(NoticeConfig.getPackageName()).setPackage(getPackageName()).putExtra("notice_id", message.getId() + "");
                    // When the server returned valid ids, they alone decide. A stored message
                    // whose id is missing gets the expired toast, and if the entity is gone
                    // nothing happens.
                    if (validIds != null && validIds.size() > 0) {
                        if (msg != null) {
                            if (validIds.contains(msg.getId().intValue())) {
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            } else {
                                ToastUtils.show(getApplicationContext(), "消息已过期");
                            }
                        }
                    } else {
                        // Without server ids, the stored message is marked shown before the expiry
                        // check, so it is marked even when it turns out to be expired.
                        if (msg != null) {
                            msg.setIsShow(true);
                            JpushMessageManager.getInstance().updateEntity(AdNotifyActivity.this, msg);
                        }
                        // Expired means the synced server time is past the message end time, in
                        // the same units getEndTime() uses.
                        if (ServerTimeSync.getServerTime() > message.getEndTime()) {
                            ToastUtils.show(getApplicationContext(), "消息已过期");
                        } else {
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return itemView;
        }
    }

    protected boolean useImmersion() {
        return true;
    }

    protected void initImmersion() {
        // Fits system windows with dark status-bar icons on a white bar, and leaves the keyboard
        // and navigation bar unmanaged.
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).statusBarColor(R.color.cl_ffffff).keyboardEnable(false).navigationBarEnable(false).init();
    }

    @Override
    public void finish() {
        // Releases the immersion bar and drops the callback reference when the screen closes
        // through finish(). onDestroy releases the bar again for other exits.
        super.finish();
        if (null != immersionBar) {
            immersionBar.destroy();
        }
        if (idsCallback != null) {
            idsCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != immersionBar) {
            immersionBar.destroy();
        }
    }


    /**
     * Caches child lookups per row in a SparseArray kept in the row's tag, keyed by view id. This
     * only works when the row's tag is unused or already holds such an array.
     */
    static class ViewFinder {
        public static <T extends View> T findView(View view, int id) {
            SparseArray<View> views = (SparseArray<View>) view.getTag();
            if (views == null) {
                views = new SparseArray<>();
                view.setTag(views);
            }

            View v = views.get(id);
            // A miss falls back to findViewById and caches the result. A null result is cached too
            // and looked up again on the next call.
            if (v == null) {
                v = view.findViewById(id);
                views.put(id, v);
            }

            return (T) v;
        }
    }

}

/*
 * A popup built from pop_share, with a title line and share and cancel buttons. prepareShow must
 * run before the popup shows: it reads the app label and the share link into fields. The share
 * button passes those fields to NetworkUtils2.shareLink together with the handler, and either
 * button dismisses the popup.
 */
package com.evdanix.video.view;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdanix.onlineconfig.manager.OnlineParamManager;
import com.evdanix.video.R;
import com.evdanix.video.utils.NetworkUtils2;

/**
 * The share panel of the video screens: shares the app's link (the online param "shareUrl") to
 * WeChat; the handler gets NetworkUtils2.MSG_NO_WECHAT when WeChat is missing.
 */
public class SharePopup extends PopupWindow implements View.OnClickListener {
    private final Activity activity;
    private final Handler handler;
    private final TextView titleView;
    private String title;
    private String url;

    public SharePopup(Activity activity, Handler handler) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.handler = handler;
        View view = getContentView();
        titleView = (TextView) view.findViewById(R.id.share_title);
        view.findViewById(R.id.share_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    /** Reads what is shared before the panel shows. */
    public void prepareShow() {
        // Without a prior prepareShow, title and url are still null when share is pressed.
        title = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        url = OnlineParamManager.getInstance().getParam(activity, "shareUrl");
        titleView.setText(activity.getString(R.string.video_share_title, title));
    }

    @Override
    public void onClick(View v) {
        // Cancel has no branch of its own; every click falls through to dismiss.
        if (v.getId() == R.id.share_wechat) {
            NetworkUtils2.shareLink(activity, title, url, handler);
        }
        dismiss();
    }
}

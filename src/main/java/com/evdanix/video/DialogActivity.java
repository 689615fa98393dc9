/*
 * Full-screen activity that shows a choice popup over its own layout and stores the answer as the
 * boolean preference "isgoonvideo" through PrefUtils. onCreate posts showRunoffDialog to the
 * app_dialog_ll view. Both choice buttons write the preference, dismiss the popup and finish.
 * onDestroy dismisses a popup that is still showing, for example when the user leaves with Back.
 */
package com.evdanix.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdanix.video.utils.PrefUtils;

/**
 * 全屏弹出选择框，用户的选择保存到 isgoonvideo
 *
 */
public class DialogActivity extends Activity {

    /**
     * Stays null until showRunoffDialog runs, which is why onDestroy checks it before dismissing.
     */
    public PopupWindow popupWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_dialog);

        // The popup is anchored to this view, and showAtLocation needs the anchor attached to a
        // window; posting to the view runs the call only after that has happened.
        findViewById(R.id.app_dialog_ll).post(new Runnable() {
            @Override
            public void run() {
                showRunoffDialog();
            }
        });
    }

    private void showRunoffDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_runoff, null);
        TextView title = (TextView) view.findViewById(R.id.runoff_title);
        TextView content = (TextView) view.findViewById(R.id.runoff_content);
        TextView tvGoon = (TextView) view.findViewById(R.id.tv_goon);
        TextView wifiState = (TextView) view.findViewById(R.id.tv_wifistate);
        title.setText(getResources().getString(R.string.video_runoff_download_title));
        content.setText(getResources().getString(R.string.video_runoff_download_content));
        tvGoon.setText(getResources().getString(R.string.video_runoff_download_goon));
        wifiState.setText(getResources().getString(R.string.video_runoff_download_state));
        // MATCH_PARENT in both directions covers the whole window; gravity 0 with offsets 0, 0
        // places it at the top-left.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation((View) findViewById(R.id.app_dialog_ll), 0, 0, 0);

        tvGoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_goon stores true and tv_wifistate stores false. The popup is dismissed before
                // finish so it does not outlive the activity window.
                PrefUtils.putBoolean(DialogActivity.this, "isgoonvideo", true);
                popupWindow.dismiss();
                finish();
            }
        });

        wifiState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.putBoolean(DialogActivity.this, "isgoonvideo", false);
                popupWindow.dismiss();
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Leaving with Back writes nothing, so any value stored earlier for "isgoonvideo" is kept.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Covers both a popup that was never created and one already closed by a button.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }
}

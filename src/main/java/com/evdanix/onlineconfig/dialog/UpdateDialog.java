/*
 * Shows a non-cancelable update prompt built from a VersionBean: the title gets the version
 * appended, the content has every "@" turned into a line break, and the buttons are either cancel
 * plus download or, when coerce is 2, download alone. Views are bound in onCreate, so the bean
 * passed to the constructor must be non-null with non-null content. Tapping download starts
 * DownLoadService with the bean's URL under the "apkurl" extra and closes the dialog. Tapping
 * cancel only closes it.
 */
package com.evdanix.onlineconfig.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdanix.onlineconfig.R;
import com.evdanix.onlineconfig.bean.VersionBean;
import com.evdanix.onlineconfig.service.DownLoadService;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class UpdateDialog extends AlertDialog implements View.OnClickListener {
    private TextView titleView;// 标题
    private TextView messageView;// 内容
    private TextView cancelView;// 取消按钮
    private TextView downloadView;// 下载按钮
    private View dividerView;// 竖线
    Context context;
    private VersionBean version;
    /**
     * The context is kept for reading strings and display metrics and for starting the download
     * service.
     */
    public UpdateDialog(Context context, VersionBean version) {
        super(context, R.style.Online_App_Update_Dialog_Theme);
        this.context = context;
        this.version = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_update_dialog);
        // Back presses and outside taps no longer close the dialog, so the two buttons are the
        // only way out.
        setCancelable(false);
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.online_tv_title);
        messageView = (TextView) findViewById(R.id.online_tv_message);
        cancelView = (TextView) findViewById(R.id.online_tv_cancel);
        downloadView = (TextView) findViewById(R.id.online_tv_download);
        dividerView = findViewById(R.id.online_vertical_line);

        titleView.setText(context.getString(R.string.online_title)+version.getVersion());
        // "@" acts as the line separator, so "Fix A@Fix B" shows as two lines.
        String content=version.getContent().replace("@","\n");
        messageView.setText(content);

        // With coerce 2 the cancel button and its divider are hidden. Together with
        // setCancelable(false), this leaves download as the only way to close the dialog.
        if (version.getCoerce() == 2) {
            dividerView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
        }
        cancelView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        Window dialogWindow = this.getWindow();
        // An empty drawable replaces the theme's window background, so only the layout's own
        // background shows.
        dialogWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // A 1080-pixel-wide screen gives a dialog width of 918 pixels.
        lp.width = (int) (d.widthPixels * 0.85); // 宽度设置为屏幕宽度的0.85
        dialogWindow.setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        // Enter and exit instrumentation calls bracket the handler. The exit call at the end runs
        // for every view id.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.online_tv_download) {
            Intent intent=new Intent(context,DownLoadService.class);
            // The key "apkurl" must match the key DownLoadService reads in onStartCommand.
            intent.putExtra("apkurl",version.getDownloadUrl());
            context.startService(intent);
            dismiss();
        } else if (id == R.id.online_tv_cancel) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

}

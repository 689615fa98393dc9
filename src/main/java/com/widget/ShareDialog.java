/*
 * A full-width dialog at the bottom of the screen that shares either an image or a web link to
 * WeChat, WeChat Moments or QQ through ShareSDK. Callers set the listener, share type and either
 * the share data or the bitmap before a button is tapped. onCreate inflates the layout and wires
 * each button. A button gets its platform and checks that the client app is installed, then either
 * writes the bitmap to a JPEG and shares that file (type 1) or shares a webpage built from
 * shareData (type 2), and finally dismisses. SDK failure and cancel callbacks are posted to the
 * handler and reported as messages through the listener.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import scroll.earth.com.lib_sharesdk.R;

/**
 * 分享dialog
 *
 */
public class ShareDialog extends Dialog {
    /**
     * Context given to the constructor; used only by initView to inflate the layout.
     */
    private Context context;
    /**
     * Optional; the "not installed" branches dereference it without a check, but their conditions
     * only reach them when it is non-null.
     */
    com.listener.MessageListener listener;
    /**
     * Bound to the looper of the thread that constructs the dialog, so posted listener calls run
     * on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Source of title, text, URL and image for link shares; if it is null, shareLink shows a tip
     * and shares nothing.
     */
    private com.bean.ShareResponse.ShareData shareData;

    /**
     * Read only by shareImage, which writes it to a file before sharing.
     */
    private Bitmap bitmap;//分享图片

    /**
     * Any value other than 1 or 2 makes every button share nothing while still dismissing the
     * dialog.
     */
    private int shareType = 1;//类型：1分享图片，2：分享url（是url的形式）

    public ShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is built here rather than in the constructor, so the click handlers
        // exist once the dialog is first created.
        initView();
    }

    /**
     * 分享url的通用方法
     * @param platform 分享平台
     * @param shareWechat true：分享到朋友圈（当前未使用）
     */
    private void shareLink(Platform platform,boolean shareWechat){
        if (shareData == null){
            if (listener != null) listener.showTip(getContext().getText(R.string.get_share_data).toString());
            return;
        }
        Platform.ShareParams parms = new Platform.ShareParams();
        parms.setTitle(shareData.shareTitle);
        parms.setText(shareData.shareContent);
        parms.setUrl(shareData.shareUrl);
        // The same URL serves as both the link target and the title link.
        parms.setTitleUrl(shareData.shareUrl);
        // The two parts are joined as-is with no separator added, so picPrefix must end exactly
        // where picUrl begins.
        String iconPath = shareData.picPrefix + shareData.picUrl;
        parms.setImageUrl(iconPath);
        parms.setShareType(Platform.SHARE_WEBPAGE);

        // onComplete is empty, so a successful share produces no message.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Posting to the handler delivers the message on the handler's thread, whatever
                // thread the SDK calls back on.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.showMessage(getContext().getText(R.string.share_failed).toString());
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.showMessage(getContext().getText(R.string.share_cancel).toString());
                    }
                });
            }
        });
        // 执行链接分享
        platform.share(parms);
    }

    //保存图片到本地
    private String saveBitmap(Context context, Bitmap mBitmap) {
        // Returns the absolute path of the written JPEG, or null if anything throws. A null
        // bitmap, for example, raises a NullPointerException during compress and ends in null.
        // Every call reuses one file name, so each save overwrites the previous image.
        String shareImgPath;
        String storeState = Environment.getExternalStorageState();
        File mFile;
        // With external storage mounted, the image goes to a fixed /sdcard folder; otherwise it
        // goes under the app's internal files directory in the same subfolder.
        if (storeState.equals(Environment.MEDIA_MOUNTED)) {
            shareImgPath = "/sdcard/dskqxt/pic/";
        } else {
            shareImgPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/dskqxt/pic/";
        }
        String storePath = shareImgPath;
        FileOutputStream fos = null;
        try {
            mFile = new File(storePath + "share_qq_img.jpg");
            // Parent folders are created first because createNewFile fails when the directory does
            // not exist.
            if (!mFile.exists()){
                File parent = mFile.getParentFile();
                parent.mkdirs();
                mFile.createNewFile();
            }
            fos = new FileOutputStream(mFile);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The stream is closed on the error path too; the null return then reaches shareImage
            // as the image path.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
        return mFile.getAbsolutePath();
    }

    // 只分享图片
    private void shareImage(Platform platform) {
        // Title, text and title link are cleared so only the image is sent. The path comes from
        // saveBitmap and is null if the bitmap was missing or the write failed.
        Platform.ShareParams parms = new Platform.ShareParams();
        parms.setText(null);
        parms.setTitle(null);
        parms.setTitleUrl(null);
        parms.setImagePath(saveBitmap(getContext(),bitmap));
        parms.setShareType(Platform.SHARE_IMAGE);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.showMessage(getContext().getText(R.string.share_failed).toString());
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.showMessage(getContext().getText(R.string.share_cancel).toString());
                    }
                });
            }
        });
        // 执行图片分享
        platform.share(parms);
    }

    /**
     * Inflated with no parent, so the window size comes from the params that show() applies.
     */
    private void initView(){
        View view = LayoutInflater.from( context ).
                inflate( R.layout.share_sdk_dialog , null );

        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                // The share proceeds when the client is installed, or when there is no listener to
                // report a missing client to, in which case it is attempted anyway.
                if (platform.isClientValid() || listener == null) {
                    if (shareType == 1){
                        shareImage(platform);
                    }
                    if (shareType == 2){
                        shareLink(platform,false);
                    }
                } else {
                    // Reached only with a listener present and no client; the dialog closes before
                    // the install hint is shown.
                    dismiss();
                    listener.showMessage(getContext().getText(R.string.install_weichat_apk).toString());
                    return;
                }
                dismiss();
            }
        });
        view.findViewById(R.id.share_pengyouquan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                if (platform.isClientValid() || listener == null) {
                    if (shareType == 1){
                        shareImage(platform);
                    }
                    if (shareType == 2){
                        // The true flag is passed to shareLink, whose body never reads it, so
                        // Moments links are built the same way as chat links.
                        shareLink(platform,true);
                    }
                } else {
                    dismiss();
                    listener.showMessage(getContext().getText(R.string.install_weichat_apk).toString());
                    return;
                }
                dismiss();
            }
        });
        view.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform platform = ShareSDK.getPlatform(QQ.NAME);
                // 未安装QQ且无回调时不做任何处理
                if (!platform.isClientValid() && listener == null) {
                    return;
                }
                // After the early return, this condition is true only when QQ is installed, so the
                // else branch always has a non-null listener.
                if (platform.isClientValid() || listener == null) {
                    if (shareType == 1){
                        shareImage(platform);
                    }
                    if (shareType == 2){
                        shareLink(platform,false);
                    }
                } else {
                    dismiss();
                    listener.showMessage(getContext().getText(R.string.install_qq_apk).toString());
                    return;
                }
                // Dismissal happens right after share() is called, without waiting for the SDK
                // callbacks.
                dismiss();
            }
        });

        setContentView( view );
    }

    public void setListener(com.listener.MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Selects which of bitmap (1) or shareData (2) the buttons use; it must be set before a button
     * is tapped.
     */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShareData(com.bean.ShareResponse.ShareData shareData) {
        this.shareData = shareData;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void show() {
        // Window attributes are changed after super.show(), so these values override whatever was
        // in effect when the dialog appeared.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the dialog spans the full width and is as
        // tall as its content. Zeroing the decor padding removes the theme's window inset at the
        // edges.
        params.width = -1;
        params.height = -2;
        getWindow().getDecorView().setPadding( 0 , 0 , 0 , 0);
        getWindow().setAttributes( params );
    }
}

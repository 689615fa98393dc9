/*
 * A started service that downloads an APK from the "apkurl" extra, shows progress in an ongoing
 * notification and then opens the package installer. onStartCommand stores the URL and calls
 * startDownload. That subscribes to the download on an io thread and posts the notification, while
 * saveBody streams the body to a file and posts progress to the main thread. Whether the download
 * succeeds or fails, the finally block cancels notification 1 and stops the service.
 * downloadDisposable is shared across start commands so that only one download runs at a time.
 */
package com.evdanix.onlineconfig.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evdanix.onlineconfig.R;
import com.evdanix.onlineconfig.manager.AppConfig;
import com.evdanix.onlineconfig.provider.DownLoadProvider;
import com.evdanix.onlineconfig.retrofit.ApiClient;
import com.evdanix.onlineconfig.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class DownLoadService extends Service {
    /**
     * This is the application context, used for toasts, notifications and starting the installer
     * activity.
     */
    public Context context;
    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews notificationView;
    private NotificationManager notificationManager;
    /**
     * The APK file name is the package name plus ".apk", for example "com.a.b.apk".
     */
    private String apkName;
    private String apkUrl;
    private Disposable downloadDisposable;

    /**
     * 记录进度百分比，避免重复更新
     */
    private int lastPercent = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        apkName = context.getPackageName() + ".apk";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves apkUrl at its current value, which is null in a freshly created
        // instance.
        if(intent!=null) {
            apkUrl=intent.getStringExtra("apkurl");
        }
        startDownload();
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }

    private void startDownload() {
        // While a download is active, a new start only overwrites apkUrl, which is then not
        // fetched.
        if (downloadDisposable == null || downloadDisposable.isDisposed()) {
            ApiClient.createApi().download(apkUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer() {
                        @Override
                        public void onNext(@NonNull Object o) {
                            saveBody((ResponseBody) o);
                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable disposable) {
                            // Storing the disposable lets later starts see that a download is
                            // already active.
                            downloadDisposable=disposable;
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                            // Toasts need the main looper, so the body runs inside an Observable
                            // subscribed on the main thread. It also cancels the notification and
                            // stops the service.
                            Observable.create(new ObservableOnSubscribe<Object>() {
                                @Override
                                public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                                    Toast.makeText(context, "网络不稳定,下载失败", Toast.LENGTH_SHORT).show();
                                    notificationManager.cancel(1);
                                    stopDownloadService();
                                }
                            }).subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe();
                        }

                        @Override
                        public void onComplete() {

                        }

                          public void saveBody(@NonNull ResponseBody data) {
                            InputStream is = null;
                            byte[] buf = new byte[1024];
                            int len = 0;
                            FileOutputStream fos = null;
                            BufferedInputStream bis = null;
                            // 目标文件夹; 未设置 AppConfig.downloadPath 时用应用外部文件目录下的 apk/
                            File targetFile = AppConfig.downloadPath == null || AppConfig.downloadPath.isEmpty() ? context.getExternalFilesDir("apk") : new File(AppConfig.downloadPath);
                            long current = 0;
                            try {
                                if (data != null) {
                                    is = data.byteStream();
                                    if (!targetFile.exists()) {
                                        targetFile.mkdirs();
                                    } else {
                                        // An existing directory has everything in it cleared
                                        // first, so only the newly written APK remains there.
                                        FileUtil.clearDirectory(targetFile);
                                        targetFile.mkdirs();
                                    }
                                    File file = new File(targetFile, apkName);
                                    fos = new FileOutputStream(file);
                                    bis = new BufferedInputStream(is);
                                    while ((len = bis.read(buf)) != -1) {
                                        fos.write(buf, 0, len);
                                        current += len;
                                        //更新进度条
                                        long total = data.contentLength();
                                        // For example, 512000 bytes of 2048000 gives 25. An
                                        // unknown length gives -1.
                                        int percent = total > 0 ? (int) (current * 100 / total) : -1;
                                        // Progress is posted only when the percentage rises, so
                                        // there are at most about 100 posts. With an unknown
                                        // length one indeterminate post happens, and setting
                                        // lastPercent to -1 stops the rest.
                                        if (percent > lastPercent || (percent < 0 && lastPercent == 0)) {
                                            lastPercent = percent;
                                            Observable.just(percent).observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Consumer() {
                                                        @Override
                                                        public void accept(@NonNull Object o) throws Exception {
                                                            updateProgress((Integer) o);
                                                        }

                                                        public void updateProgress(@NonNull Integer integer) throws Exception {
                                                            // The bar's maximum is 100. A negative value becomes
                                                            // 0 and switches the bar to indeterminate. The same
                                                            // id 1 replaces the notification posted by
                                                            // showNotification.
                                                            notificationView.setProgressBar(R.id.online_update_notification_progress, 100, Math.max(integer, 0), integer < 0);
                                                            notificationManager.notify(1, notificationBuilder.build());
                                                        }
                                                    });
                                        }
                                    }
                                    fos.flush();
                                    // The installer is launched only after the whole body has been
                                    // read and flushed.
                                    installApk(file);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                // Any failure while writing shows the failure toast on the main
                                // thread.
                                Observable.create(new ObservableOnSubscribe<Object>() {
                                    @Override
                                    public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                                        Toast.makeText(context, "网络不稳定,下载失败", Toast.LENGTH_SHORT).show();
                                    }
                                }).subscribeOn(AndroidSchedulers.mainThread())
                                        .subscribe();
                            }finally {
                                try {
                                    if (fos != null)
                                        fos.close();
                                    if (bis != null)
                                        bis.close();
                                    if (is != null)
                                        is.close();
                                    // This runs after success and after failure alike. The service
                                    // therefore stops right after the installer is started.
                                    notificationManager.cancel(1);
                                    stopDownloadService();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            // The notification is posted only when a new download is started.
            showNotification();
        }
    }
    public void stopDownloadService(){
        Intent intent=new Intent(context,DownLoadService.class);
        // Stopping through an explicit intent ends this service, and onDestroy then cancels
        // notification 1 again.
        context.stopService(intent);
    }
    private void showNotification() {
        notificationManager= (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0 起通知须属于一个渠道, 否则不显示
            // The channel id "online_update" must match the id given to the builder below. Low
            // importance posts without sound.
            notificationManager.createNotificationChannel(new NotificationChannel("online_update", context.getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW));
        }
        notificationView = new RemoteViews(context.getPackageName(), R.layout.online_update_notification);
        //指定个性化视图中的图片
        notificationView.setImageViewResource(R.id.online_update_notification_icon, R.drawable.config_notification_icon);
        //指定个性化视图中的显示文字
        notificationView.setTextViewText(R.id.online_update_notification_appname,
                context.getResources().getString(R.string.online_app_name));
        notificationView.setTextColor(R.id.online_update_notification_appname, context.getResources().getColor(R.color.online_config_dialog_title));
        //指定individualizedcontent的视图
        notificationBuilder = new NotificationCompat.Builder(this, "online_update");
        // setOngoing keeps the user from swiping the notification away. setContent shows the
        // custom RemoteViews, which holds the progress bar.
        notificationBuilder.setSmallIcon(R.drawable.config_notification_icon).setContentTitle(context.getResources().getString(R.string.online_app_name))
                .setContentText((context.getResources().getString(R.string.downloading))).setOngoing(true).setContent(notificationView).setSmallIcon(R.drawable.config_notification_icon);
        notificationManager.notify(1, notificationBuilder.build());
    }


    private void installApk(File file) {
        if (file.exists()) {
            Intent intent = new Intent();
            //执行动作
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            setApkData(this, intent, "application/vnd.android.package-archive", file, true);
            context.startActivity(intent);
        }
    }

    public static void setApkData(Context context, Intent install, String type, File apkFile, boolean needDir) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.setDataAndType(getApkUri(context, apkFile), type);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (needDir) {
                install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            install.setDataAndType(Uri.fromFile(apkFile), type);
        }
    }

    public static Uri getApkUri(Context context, File apkFile) {
        // Repeats the version check so that callers outside setApkData get the right URI form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getProviderUri(context, apkFile) : Uri.fromFile(apkFile);
    }

    public static Uri getProviderUri(Context context, File apkFile) {
        // The authority is the package name plus ".online.downloadprovider" and must match the
        // authority the provider is registered under.
        return DownLoadProvider.getUriForFile(context, context.getPackageName() + ".online.downloadprovider", apkFile);
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // The manager is null when no download was ever started.
        if (notificationManager!=null){
            notificationManager.cancel(1);
        }
    }
}

/*
 * Collects diagnostic data on a background thread, zips it and hands the archive to LogFileWriter
 * on the main thread. Call init on the single eager instance first: it sets the context, the
 * remote root and the external-storage folder that every later step reads and writes. upload saves
 * filtered logcat plus any extra text to log.txt and copies the named databases into that folder.
 * It then zips the log, preferences, crash logs, the files directory, databases and caller paths.
 * Failures end silently because onError is empty.
 */
package com.evdanix.logupload;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.evdanix.logupload.upload.LogFileWriter;
import com.evdanix.logupload.util.LogNames;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LogUploader {
    /**
     * Extra text appended to the logcat dump. It is only replaced when upload receives a non-null
     * value, so otherwise it carries over from an earlier call.
     */
    StringBuffer extraLog;
    String folderName;
    Context appContext;
    public String logDir;
    /**
     * Remote folder prefix for the uploaded name; init overwrites this default.
     */
    String remoteRoot="duia-android";
    public String TAG="UpLoadLog";

    public static LogUploader INSTANCE=new LogUploader();

    private LogUploader() {
    }

    public static LogUploader getInstance(){
        return INSTANCE;
    }

    public void init(Context context,String folderName,String remoteRoot){
        this.appContext=context;
        this.folderName=folderName;
        this.remoteRoot=remoteRoot;
        logDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + folderName;
    }

    /**
     * @param databaseNames  相关所有数据库名称
     * @param filePaths  需要上传的自定义某文件
     */
    public void upload(final ArrayList<String> databaseNames, StringBuffer logInfo, final String
            serialize,final ArrayList<String> filePaths, final String password){
        if(logInfo!=null){
            extraLog=logInfo;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<String> e) throws Exception {
                // The log file is null if collection failed, and buildZip then leaves it out.
                final File logFile = collectLogcat();
                if(databaseNames!=null){
                    for(String name:databaseNames){
                        copyDatabase(appContext,name);
                    }
                }

                try {
                    String zipPath = null;
                    if(filePaths!=null)
                    zipPath = buildZip(appContext,logFile,databaseNames,filePaths,password);
                    else zipPath=buildZip(appContext,logFile,databaseNames,null,password);
                    e.onNext(zipPath);
                    e.onComplete();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    e.onError(e1);
                } finally {
                    // Deletes the database copies made above from the log folder, whether zipping
                    // succeeded or threw. Empty names are skipped.
                    if(databaseNames!=null){
                        for(String name:databaseNames){
                            if(!TextUtils.isEmpty(name))
                                new File(logDir, name).delete();
                        }
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // Runs on the main thread because of observeOn; the emitted value is the
                        // local zip path.
                        uploadZip((String) o);
                    }

                    public void uploadZip(String path) {
                        // The remote name is remoteRoot/<prefix>_<serialize>.zip, so root "logs"
                        // and serialize "42" give "logs/" + prefix + "_42.zip".
                        String addr=remoteRoot+File.separator;
                        String name = LogNames.getPrefix() + "_" + serialize+".zip";
                        LogFileWriter.getInstance(appContext).upload(addr+name,path);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });


    }

    /** 收集logcat */
    public File collectLogcat(){
        // logcat -d dumps the current buffer and exits instead of streaming, and -v time adds a
        // timestamp to each line.
        final List<String> fullCommand = new ArrayList<>();
        fullCommand.add("logcat");
        fullCommand.add("-d");
        fullCommand.add("-v");
        fullCommand.add("time");
        final List<String> clearLogcat = new ArrayList<>();
        clearLogcat.add("logcat");
        clearLogcat.add("-c");
        String userCustomLog = "";
        String logReaderPath=null;
        File logReaderFile=null;
        try {
            if(extraLog!=null && !TextUtils.isEmpty(extraLog.toString()))
                userCustomLog = extraLog.toString();
            final Process process = Runtime.getRuntime().exec(
                    fullCommand.toArray(new String[fullCommand.size()]));
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            final StringBuilder log = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Keeps only lines containing an E/, D/ or W/ marker, as in "D/Tag(123): text".
                // Lines with none of these markers are dropped.
                if(line.contains("E/")||line.contains("D/")||line.contains("W/"))
                    log.append(line + '\n');
            }
            bufferedReader.close();
            process.destroy();
            // Caller-supplied text goes after the logcat lines and is not filtered.
            log.append(userCustomLog);
            File logdir=new File(logDir);
            if(!logdir.exists()){
                boolean ret = logdir.mkdirs();
                if(!ret)logdir.mkdir();
            }
            logReaderPath=logDir + File.separator + "log.txt";
            logReaderFile = new File(logReaderPath);
            if (!logReaderFile.exists()) {
                logReaderFile.createNewFile();
            }
            // FileOutputStream truncates the file, so log.txt holds only this run's output.
            FileOutputStream fos = new FileOutputStream(logReaderFile);
            fos.write(log.toString().getBytes("UTF-8"));
            fos.close();
            // Clears the logcat buffer after saving, so the next dump does not repeat these lines.
            Runtime.getRuntime().exec("logcat -c");
            Log.d(TAG,"log save to sd success");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a failed exec or file write, makes the method return null so
            // buildZip skips the log.
            logReaderFile = null;
        }
        return logReaderFile;
    }

    /** 复制数据库到日志文件夹*/
    private void copyDatabase(Context context,String name){
        try{
            // getDatabasePath gives the app's private database location. A missing database is
            // only logged, and no copy is made.
            String dbPath = context.getDatabasePath(name).getPath();
            File dbFile = new File(dbPath);
            if(dbFile.exists()){
                File dir=new File(logDir);
                if(!dir.exists()){
                    dir.mkdirs();
                }
                String newPath=logDir + File.separator + name;
                File newDb = new File(newPath);
                if (!newDb.exists())
                    newDb.createNewFile();
                FileInputStream fis = new FileInputStream(dbFile);
                FileOutputStream fos = new FileOutputStream(newDb);
                byte[] buf = new byte[1024];
                int bytesRead;
                int totalCount = 0;
                // Copies in 1 KB chunks until read returns -1. Any exception is printed and
                // swallowed, so upload continues without this copy.
                while ((bytesRead = fis.read(buf)) > 0) {
                    fos.write(buf, 0, bytesRead);
                    totalCount += bytesRead;
                }
                fos.flush();
                fos.close();

                fis.close();
            }else Log.d(TAG, "db not exist");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /** 构建zip包 */
    public String buildZip(Context context, File logReaderFile, ArrayList<String> databaseNames,
                           ArrayList<String> customZipPath, String pass)throws IOException {
        // App-private preference and database directories, built from the package name. Whole
        // directories are passed to the zip step.
        File sharePreFile = new File("/data/data/" + context.getPackageName()
                + "/shared_prefs");
        File dataBasesFile = new File("/data/data/" + context.getPackageName()
                +"/databases");

        File anrLog = new File(logDir+"/anrlog.txt");
        File errLog = new File(logDir + "/errlog.txt");
        // The app's internal files directory is added as a whole.
        File xLog = new File(context.getFilesDir().getPath());
        List<File> fileList = new ArrayList<>();
        // Each source is added only if it exists, so a missing log just leaves the archive
        // smaller.
        if (logReaderFile != null && logReaderFile.exists()) {
            fileList.add(logReaderFile);
        }
        if (sharePreFile != null && sharePreFile.exists()) {
            fileList.add(sharePreFile);
        }
        if (anrLog != null && anrLog.exists()) {
            fileList.add(anrLog);
        }
        if (errLog != null && errLog.exists()) {
            fileList.add(errLog);
        }
        if (xLog != null && xLog.exists()) {
            fileList.add(xLog);
        }
        // With a name list, only those databases are added, so an empty list adds none. Only a
        // null list adds the whole databases directory.
        if(databaseNames!=null){
            for(String name:databaseNames){
                if(TextUtils.isEmpty(name))continue;
                File dataBaseSubFile=new File(context.getDatabasePath(name).getPath());
                if(dataBaseSubFile!=null && dataBaseSubFile.exists()){
                    fileList.add(dataBaseSubFile);
                }
            }
        }else {
            if (dataBasesFile != null && dataBasesFile.exists()) {
                fileList.add(dataBasesFile);
            }
        }

        if(customZipPath!=null){
            for(String path:customZipPath){
                File customLog=new File(path);
                if(customLog!=null && customLog.exists()){
                    fileList.add(customLog);
                }
            }
        }
        // Fixed archive path inside logDir, so every run reuses the same file name.
        String zipFilePath = logDir + File.separator + "duiaMess.zip";
        File zipFile = new File(zipFilePath);
        if (!zipFile.exists()) {
            zipFile.createNewFile();
        }
        // An IOException from here or from createNewFile propagates to upload, which passes it to
        // onError.
        ZipUtils.zipFiles(context,fileList,zipFile, pass);
        return zipFilePath;
    }
}

/*
 * Gathers stateless helpers for resource strings, asset text, phone and password checks, package
 * version lookup and picking a cache directory. Each method stands alone and keeps no state.
 * Lookups go through a Context: either the one passed in or the Application held by
 * AppInitializer.
 */
package com.lormevio.lib_core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.lormevio.lib_core.AppInitializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    
    /**
     * Resolves the id against the Application from AppInitializer, so the caller needs no Context;
     * Resources throws for an unknown id.
     */
    public static String getString2(int id) {
        return AppInitializer.getInstance().getApplication().getResources().getString(id);
    }

    // Reads an asset file as one string without line breaks; null on a missing name or read error.
    public static String readAssetFile(Context context, String fileName) {
        String str = null;
        StringBuilder sb = new StringBuilder();
        if (fileName != null && !fileName.equals("")) {
            // try-with-resources closes the reader and the stream even when reading fails, and the
            // catch turns any failure, such as a missing asset, into a null result.
            try (InputStream is = context.getAssets().open(fileName);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                String line = null;
                line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                return str;
            }
            str = sb.toString();
        }
        return str;
    }

    // 验证手机格式
    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            // Only exactly eleven digits match: one of the listed three-digit prefixes, then eight
            // digits. "13812345678" passes, while twelve digits, spaces or a leading plus sign
            // fail.
            String num = "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$";
            Pattern p = Pattern.compile(num);
            Matcher m = p.matcher(number);
            return m.matches();
        }
    }


    /**
     * Strong means at least two of three character kinds: punctuation, ASCII letters and ASCII
     * digits. "abc123" scores 2 and passes, "abcdef" scores 1 and fails, and null or empty is
     * never strong.
     */
    public static boolean isStrongPassword(String password) {
        int num = 0;
        boolean strong = false;
        if (!TextUtils.isEmpty(password)) {
            if (containsPunctuation(password)) {
                num++;
            }
            if (containsLetter(password)) {
                num++;
            }
            if (containsDigit(password)) {
                num++;
            }
            if (num >= 2) {
                strong = true;
            }
        }
        return strong;
    }

    public static boolean containsLetter(String s) {
        // matches() must cover the whole string, hence .* on both sides; only a-z and A-Z count as
        // letters.
        Pattern p = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    public static boolean containsPunctuation(String s) {
        // Deletes every Unicode punctuation character and compares lengths; "a!b" shrinks to "ab",
        // so punctuation was present.
        String a = s.replaceAll("\\p{P}", "");
        if (s.length() == a.length()) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean containsDigit(String s) {
        // find() looks for one digit anywhere, so no wildcards are needed, unlike matches() in
        // containsLetter.
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(s);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static int getVersionCode(Context ctx) {
        // 1 is what callers get when the package lookup fails.
        int versionCode = 1;
        try {
            // ---get the package info---
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context ctx) {
        // A failed lookup returns the prefix alone, with no version after it.
        String versionCode = "版本v";
        try {
            // ---get the package info---
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = "版本v" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static File getDiskCacheFile(Context context, String uniqueName) {

        File dir = null;
        // External cache is used when storage is mounted or not removable; getExternalCacheDir may
        // still be null there, and then null is returned. The directory is not created here.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {

            dir = context.getExternalCacheDir();
            if (dir != null)
                dir = new File(dir.getPath() + File.separator + uniqueName);
        } else {
            dir = new File(context.getCacheDir().getPath() + File.separator + uniqueName);
        }

        return dir;
    }

}

/*
 * Wraps the installed package's PackageInfo together with fixed app constants. The version
 * accessors read the PackageInfo on every call, while the rest return compile-time constants.
 */
package com.lormevio.lib_core.env;

import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * <pre>
 * 应用编译信息
 * </pre>
 */
public final class Build implements Serializable {

    private final PackageInfo packageInfo;

    private static final String signSecret = "SIGN_SECRET_PLACEHOLDER";

    private static final int APPTYPE = 1;

    private static final String APPCODE = "20001";

    private static final String PLATFORM = "1";

    public Build(@NonNull final PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    /**
     * Hard-wired to false; nothing here consults the package or any build flags.
     */
    public boolean isDebug() {
        return false;
    }

    /**
     * The int versionCode is autoboxed into an Integer on each call.
     */
    public Integer versionCode() {
        return this.packageInfo.versionCode;
    }

    public String versionName() {
        return this.packageInfo.versionName;
    }

    public String signSecret() {
        return signSecret;
    }

    public int apptype() {
        return APPTYPE;
    }

    public String appCode() {
        return APPCODE;
    }

    public String platform() {
        return PLATFORM;
    }

}

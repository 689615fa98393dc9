/*
 * Tinker shell application that hands app logic to the delegate class named in the constructor,
 * with monitoring hooks wrapped around startup.
 */
package com.lormevio.math.application;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

@NBSInstrumented
public class ThinkerApp extends TinkerApplication{
    public ThinkerApp(){
        // Enables all patch types, loads the delegate by class name, uses the stock loader and
        // turns the load-verify flag off.
        super(ShareConstants.TINKER_ENABLE_ALL,"com.lormevio.math.application.DuiaApp",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
    @Override
    protected void attachBaseContext(Context base) {
        // The begin and end markers must bracket the super call so the measured span covers
        // exactly its work; the same pattern repeats in onCreate.
        NBSAppInstrumentation.attachBaseContextBeginIns(base);
        super.attachBaseContext(base);
        NBSAppInstrumentation.attachBaseContextEndIns();
    }

    @Override
    public void onCreate() {
        NBSAppInstrumentation.applicationCreateBeginIns();
        super.onCreate();
        NBSAppInstrumentation.applicationCreateEndIns();
    }

}

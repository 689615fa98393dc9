/**
 * Stand-in for the NetworkBench (Tingyun) APM agent (not served): the wrapper its plugin puts
 * around BitmapFactory calls. The bitmap is decoded by BitmapFactory, unmeasured.
 */
package com.networkbench.agent.impl.instrumentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class NBSBitmapFactoryInstrumentation {

    private NBSBitmapFactoryInstrumentation() {
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(pathName, options);
    }
}

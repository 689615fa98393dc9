package com.lormevio.app_exercises.view.latex.engine.core;

import android.content.Context;

import ru.noties.jlatexmath.JLatexMathAndroid;

/**
 * The TeX engine's global settings (JLaTeXMath for Android): the colour later renders use, the
 * leading for a text size, and the engine's one-time set-up of its fonts.
 */
public final class FormulaUnits {

    private static int color = 0xFF000000;

    private static boolean initialized;

    private FormulaUnits() {
    }

    public static synchronized void init(Context context) {
        if (!initialized) {
            JLatexMathAndroid.init(context.getApplicationContext());
            initialized = true;
        }
    }

    public static void setColor(int argb) {
        color = argb;
    }

    public static int getColor() {
        return color;
    }

    /** The leading between formula lines for a text size in sp: a tenth of it, in sp. */
    public static float lineSpacing(float sp) {
        return sp / 10f;
    }
}

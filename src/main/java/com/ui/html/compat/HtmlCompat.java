package com.ui.html.compat;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Html.fromHtml across platform versions, with pictures as HtmlOptions says.
 */
public class HtmlCompat {

    /**
     * @param context loads the pictures
     * @param flags Html.FROM_HTML_* flags; ignored before Android 7.0, which has none
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(Context context, String source, int flags, HtmlOptions options) {
        Html.ImageGetter imageGetter = options == null ? null : options.imageGetter(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, flags, imageGetter, null);
        }
        return Html.fromHtml(source, imageGetter, null);
    }
}

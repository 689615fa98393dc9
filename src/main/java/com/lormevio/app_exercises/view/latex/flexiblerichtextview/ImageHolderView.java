/*
 * ImageView carrying a public loaded flag; this class itself never sets or reads it.
 */
package com.lormevio.app_exercises.view.latex.flexiblerichtextview;

import android.content.Context;
import android.widget.ImageView;

public class ImageHolderView extends ImageView {
    public boolean loaded;

    public ImageHolderView(Context context) {
        super(context);
    }
}

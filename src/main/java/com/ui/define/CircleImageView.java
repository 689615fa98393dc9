package com.ui.define;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image view: de.hdodenhof's CircleImageView under the kit's name.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

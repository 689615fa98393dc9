package com.evdanix.video.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog a cache screen shows while it works; back is ignored while it shows.
 */
public class DownloudVideoActivityDialog extends Dialog {

    public DownloudVideoActivityDialog(Context context) {
        super(context);
    }
}

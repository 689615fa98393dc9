package com.evdanix.video.base;

import android.view.View;

/**
 * A page of the course player's content pager.
 */
public abstract class BasePage {
    public abstract View getView();
}

package com.lormevio.app_exercises.view.latex.engine.core;

/**
 * Space kept around a rendered formula, in px.
 */
public class Insets {
    public final int top;
    public final int left;
    public final int bottom;
    public final int right;

    public Insets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}

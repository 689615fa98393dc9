/*
 * Wraps a laid-out JLaTeXMath TeXIcon so callers can pad it, read its pixel size and paint it onto
 * an Android Canvas.
 */
package com.lormevio.app_exercises.view.latex.engine.core;

import android.graphics.Canvas;

import org.scilab.forge.jlatexmath.TeXIcon;

import ru.noties.jlatexmath.awt.AndroidGraphics2D;

/**
 * A formula laid out at a size, ready to draw (JLaTeXMath's TeXIcon).
 */
public class RenderedFormula {

    private final TeXIcon icon;

    RenderedFormula(TeXIcon icon) {
        this.icon = icon;
    }

    public void setInsets(Insets insets) {
        // The library's Insets takes top, left, bottom, right in that order, so each field is
        // passed across to the matching slot.
        icon.setInsets(new ru.noties.jlatexmath.awt.Insets(insets.top, insets.left, insets.bottom, insets.right));
    }

    public int getWidth() {
        return icon.getIconWidth();
    }

    public int getHeight() {
        return icon.getIconHeight();
    }

    public void draw(Canvas canvas, int x, int y) {
        // Each call makes a new adapter over the given canvas, then paints the icon with its
        // top-left corner at (x, y).
        AndroidGraphics2D graphics = new AndroidGraphics2D();
        graphics.setCanvas(canvas);
        icon.paintIcon(null, graphics, x, y);
    }
}

/*
 * Abstract rich-text segment exposing content, tag and an inline flag, with alt text defaulting to
 * empty.
 */
package com.lormevio.app_exercises.view.latex.flexiblerichtextview;

public abstract class RichTextSegment {
    public abstract String getContent();

    public String getAltText() {
        return "";
    }

    public abstract boolean isInline();

    public abstract String getTag();
}

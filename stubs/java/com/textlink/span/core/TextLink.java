/**
 * Stand-in for the link-text library's TextLink (not served): one piece of text that TextLinker
 * turns into a link wherever it occurs.
 */
package com.textlink.span.core;

public class TextLink {

    private final String text;

    public TextLink(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

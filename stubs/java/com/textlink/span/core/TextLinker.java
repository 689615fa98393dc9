/**
 * Stand-in for the link-text library's TextLinker (not served): apply() sets a link span (a
 * ClickableSpan, drawn underlined in the link colour) on every occurrence of each added TextLink's
 * text in the TextView, and makes the links tappable.
 */
package com.textlink.span.core;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextLinker {

    private final TextView textView;
    private final List<TextLink> links = new ArrayList<>();

    public TextLinker(TextView textView) {
        this.textView = textView;
    }

    public TextLinker addLinks(List<TextLink> links) {
        this.links.addAll(links);
        return this;
    }

    public void apply() {
        SpannableString text = new SpannableString(textView.getText());
        String plain = text.toString();
        for (TextLink link : links) {
            String piece = link.getText();
            for (int at = piece.isEmpty() ? -1 : plain.indexOf(piece); at >= 0; at = plain.indexOf(piece, at + piece.length())) {
                text.setSpan(new LinkSpan(link), at, at + piece.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The span of one link; the library's link carries no action of its own here. */
    public static final class LinkSpan extends ClickableSpan {
        public final TextLink link;

        LinkSpan(TextLink link) {
            this.link = link;
        }

        @Override
        public void onClick(View widget) {
        }
    }
}

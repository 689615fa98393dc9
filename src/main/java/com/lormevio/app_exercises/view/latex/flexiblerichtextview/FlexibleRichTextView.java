/*
 * Splits a string of text, TeX and img tags into stacked child views. runs() scans the string once
 * with TOKENS and groups the pieces. setText then adds one image view for each picture run and one
 * formula text view for each mixed run. For a mixed run, setText copies each formula's source into
 * a plain buffer, records its span, and passes the spans with their TeX to a FormulaSpannable.
 */
package com.lormevio.app_exercises.view.latex.flexiblerichtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lormevio.app_exercises.view.latex.engine.core.FormulaUnits;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text with TeX formulas and pictures, laid out top to bottom: each run of text with its inline
 * ($...$, \(...\)) and display ($$...$$, \[...\]) formulas goes into a FormulaTextView that draws
 * the formulas as pictures, and each <img src="..."> into an ImageHolderView.
 */
public class FlexibleRichTextView extends LinearLayout {

    /** The widest a formula picture may be, in px; wider ones are scaled down. */
    public static int a = 1000;

    /**
     * Alternatives are tried in order, so $$ is matched before $ and \[ before \(. Groups 1 to 4
     * hold the TeX of display dollars, display brackets, inline dollars and inline parentheses,
     * and group 5 holds the image source. Non-greedy bodies stop at the first closing delimiter,
     * and DOTALL lets a formula span several lines.
     */
    private static final Pattern TOKENS = Pattern.compile(
            "\\$\\$(.+?)\\$\\$|\\\\\\[(.+?)\\\\\\]|\\$(.+?)\\$|\\\\\\((.+?)\\\\\\)|<img[^>]*src=[\"']([^\"']+)[\"'][^>]*>",
            Pattern.DOTALL);

    /**
     * Read only when setText builds its text views, so a new size shows on the next setText.
     */
    private float textSizeSp = 14;

    public FlexibleRichTextView(Context context) {
        this(context, null);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        FormulaUnits.init(context);
        // The field is static, so every new instance resets the limit for all instances to the
        // current screen width in pixels.
        a = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setTextSize(float sp) {
        textSizeSp = sp;
    }

    public void setText(String text) {
        // Old children are removed first, so a null text leaves the view empty.
        removeAllViews();
        if (text == null) {
            return;
        }
        for (List<RichTextSegment> run : runs(text)) {
            RichTextSegment first = run.get(0);
            // runs() puts a picture in a run of its own, so checking the first segment is enough.
            if ("img".equals(first.getTag())) {
                ImageHolderView image = new ImageHolderView(getContext());
                image.setAdjustViewBounds(true);
                addView(image, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                Glide.with(getContext()).load(first.getContent()).into(image);
                image.loaded = true;
                continue;
            }
            StringBuilder plain = new StringBuilder();
            List<int[]> ranges = new ArrayList<>();
            List<String> latex = new ArrayList<>();
            for (RichTextSegment segment : run) {
                if ("tex".equals(segment.getTag())) {
                    // A display formula gets its own line: a newline before it unless it opens the
                    // run, and one after it. For example, "a $x$ b $$y$$ c" gives "a $x$ b
                    // \n$$y$$\n c" with spans [2,5] and [9,14].
                    if (!segment.isInline() && plain.length() > 0) {
                        plain.append('\n');
                    }
                    int start = plain.length();
                    // The formula's full source, delimiters included, fills the span that the
                    // formula picture will cover.
                    plain.append(segment.getAltText());
                    ranges.add(new int[]{start, plain.length()});
                    latex.add(segment.getContent());
                    if (!segment.isInline()) {
                        plain.append('\n');
                    }
                } else {
                    plain.append(segment.getContent());
                }
            }
            FormulaSpannable spannable = new FormulaSpannable(plain);
            for (int i = 0; i < ranges.size(); i++) {
                // Spans and TeX strings were added in step, so index i pairs each span with its
                // formula.
                spannable.addFormula(ranges.get(i)[0], ranges.get(i)[1], latex.get(i), 0, 0);
            }
            FormulaTextView textView = new FormulaTextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            textView.setTextColor(FormulaUnits.getColor());
            textView.setTextWithFormula(spannable);
            addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Splits the text into runs: each picture alone, text and formulas between pictures together. */
    private static List<List<RichTextSegment>> runs(String text) {
        List<List<RichTextSegment>> runs = new ArrayList<>();
        List<RichTextSegment> run = new ArrayList<>();
        Matcher m = TOKENS.matcher(text);
        int last = 0;
        while (m.find()) {
            // Text between matches becomes a text segment. A match at the start, or two adjacent
            // matches, adds none.
            if (m.start() > last) {
                run.add(new Segment(text.substring(last, m.start()), "", true, "text"));
            }
            if (m.group(5) != null) {
                // Text and formulas gathered so far are closed off as their own run, so the
                // picture keeps its place in reading order.
                if (!run.isEmpty()) {
                    runs.add(run);
                    run = new ArrayList<>();
                }
                List<RichTextSegment> image = new ArrayList<>();
                image.add(new Segment(m.group(5), "", false, "img"));
                runs.add(image);
            } else {
                boolean inline = m.group(3) != null || m.group(4) != null;
                // A formula match sets exactly one of groups 1 to 4, and the chain picks that one.
                String tex = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
                run.add(new Segment(tex, m.group(), inline, "tex"));
            }
            last = m.end();
        }
        // Text after the last match is kept. An empty input yields no runs, so setText adds no
        // views.
        if (last < text.length()) {
            run.add(new Segment(text.substring(last), "", true, "text"));
        }
        if (!run.isEmpty()) {
            runs.add(run);
        }
        return runs;
    }

    /**
     * A fixed holder for one piece. Text and image pieces have empty alt text, while a formula
     * keeps the whole matched source as its alt text.
     */
    private static final class Segment extends RichTextSegment {
        private final String content;
        private final String alt;
        private final boolean inline;
        private final String tag;

        Segment(String content, String alt, boolean inline, String tag) {
            this.content = content;
            this.alt = alt;
            this.inline = inline;
            this.tag = tag;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public String getAltText() {
            return alt;
        }

        @Override
        public boolean isInline() {
            return inline;
        }

        @Override
        public String getTag() {
            return tag;
        }
    }
}

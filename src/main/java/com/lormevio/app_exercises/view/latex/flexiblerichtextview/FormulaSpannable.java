/*
 * Editable text that also carries a list of formula records. Each record gives a character range
 * and the LaTeX source to render over it. FormulaTextView reads the list and places image spans on
 * those ranges.
 */
package com.lormevio.app_exercises.view.latex.flexiblerichtextview;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容和公式的详细信息
 */
public class FormulaSpannable extends SpannableStringBuilder {

    static public class FormulaSpan {
        public int start;
        public int end;
        public String latex;
        public int extraWidth;
        public int extraHeight;

        public FormulaSpan(int start, int end, String latex, int extraWidth, int extraHeight) {
            this.start = start;
            this.end = end;
            this.latex = latex;
            this.extraWidth = extraWidth;
            this.extraHeight = extraHeight;
        }
    }

    /**
     * Records stay in the order they were added and none are removed. getFormulas hands out this
     * list itself, so callers see later additions.
     */
    private List<FormulaSpan> formulas = new ArrayList<>();

    public FormulaSpannable(CharSequence text) {
        super(text);
    }

    public void addFormula(int start, int end, String latex, int extraWidth, int extraHeight) {
        formulas.add(new FormulaSpan(start, end, latex, extraWidth, extraHeight));
    }

    public List<FormulaSpan> getFormulas() {
        return formulas;
    }
}

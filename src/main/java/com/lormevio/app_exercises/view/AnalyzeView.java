/*
 * Shows an analysis text in a view inflated from ex_view_analyze. Every constructor funnels into
 * initView, which looks up the answer label, the rich-text view and the divider once. setText then
 * styles the label, reveals the divider and passes the string to the rich-text view.
 */
package com.lormevio.app_exercises.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.view.latex.flexiblerichtextview.FlexibleRichTextView;

public class AnalyzeView extends LinearLayout {
    private TextView answer = null;
    private FlexibleRichTextView analyzeTitle;
    private View divider = null;

    public AnalyzeView(Context context) {
        this(context, null);
    }

    public AnalyzeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalyzeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        // Inflating with this as parent attaches the layout's views to this LinearLayout, so the
        // lookups below search this view's own children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.ex_view_analyze, this);
        answer = rootView.findViewById(R.id.answer);
        analyzeTitle = rootView.findViewById(R.id.analyze_answer_title);
        divider = rootView.findViewById(R.id.line);
        analyzeTitle.setTextSize(14);
    }

    public void setText(String str) {
        // The formula color is set through a static call on FormulaUnits rather than on this view,
        // and before analyzeTitle receives the string.
        com.lormevio.app_exercises.view.latex.engine.core.FormulaUnits.setColor(getResources().getColor(R.color.main_theme_color));
        answer.setTextColor(getResources().getColor(R.color.main_theme_color));
        answer.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        answer.getPaint().setFakeBoldText(true);

        divider.setVisibility(VISIBLE);

        analyzeTitle.setText(str);
    }
}

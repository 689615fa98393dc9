/*
 * Shows the analysis for an error-record entry. initView inflates ex_view_fault_record_analyze
 * into this LinearLayout and styles the answer label bold once, and setText sets the formula color
 * and passes the string to the rich-text view.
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

public class FaultRecordAnalyzeView extends LinearLayout {
    private TextView answer = null;
    private FlexibleRichTextView analyzeTitle = null;

    public FaultRecordAnalyzeView(Context context) {
        this(context, null);
    }

    public FaultRecordAnalyzeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaultRecordAnalyzeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.ex_view_fault_record_analyze, this);
        answer = rootView.findViewById(R.id.fault_record_answer);
        // Bold is applied both through the typeface and through the paint's fake-bold flag, and
        // only here; setText never restyles the label.
        answer.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        answer.getPaint().setFakeBoldText(true);
        analyzeTitle = rootView.findViewById(R.id.analyze_answer_title_fault);
        analyzeTitle.setTextSize(14);
    }

    public void setText(String str) {
        // Unlike AnalyzeView, the formula color here comes from color_666666, and the answer
        // label's text color is left as inflated.
        com.lormevio.app_exercises.view.latex.engine.core.FormulaUnits.setColor(getResources().getColor(R.color.color_666666));
        analyzeTitle.setText(str);
    }
}

/*
 * Shows text mixed with rendered formulas. For each formula record in a FormulaSpannable, it
 * parses the LaTeX and draws it into a transparent bitmap sized from this view's text size. It
 * then covers the record's range with a centered image span and finally sets the text. Images
 * wider than FlexibleRichTextView.a are scaled down to that width.
 */
package com.lormevio.app_exercises.view.latex.flexiblerichtextview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spanned;
import android.widget.TextView;

import com.lormevio.app_exercises.view.latex.engine.core.Insets;
import com.lormevio.app_exercises.view.latex.engine.core.LatexFormula;
import com.lormevio.app_exercises.view.latex.engine.core.RenderedFormula;
import com.lormevio.app_exercises.view.latex.engine.core.FormulaUnits;

import java.util.List;

/**
 * 展示图文混排的TextView
 */
public class FormulaTextView extends TextView {

    public FormulaTextView(Context context) {
        super(context);
    }

    /**
     * 渲染展示图文混排信息
     */
    public void setTextWithFormula(FormulaSpannable spannable) {
        List<FormulaSpannable.FormulaSpan> formulas = spannable.getFormulas();
        for (FormulaSpannable.FormulaSpan span : formulas) {
            String latex = span.latex;
            // Parsing runs outside the try, so a parse exception leaves this method. A failure
            // while rendering or setting the span is caught, and that range keeps its plain text.
            LatexFormula formularalible = LatexFormula.parse(latex);
            try {
                Bitmap bitmap = renderFormula(formularalible);
                if (bitmap.getWidth() > FlexibleRichTextView.a) {//公式图片宽度超过最大宽度时按比例缩放
                    // The height is scaled by the same ratio using integer math. E.g. a 600x90
                    // image and a width of 300 give 300x45.
                    bitmap = Bitmap.createScaledBitmap(bitmap, FlexibleRichTextView.a, bitmap.getHeight()*FlexibleRichTextView.a/bitmap.getWidth(), false);
                }
                CenteredImageSpan imgSpan = new CenteredImageSpan(getContext(), bitmap);
                // With INCLUSIVE_EXCLUSIVE, text inserted at the range start joins the span and
                // text inserted at the end does not.
                spannable.setSpan(imgSpan, span.start, span.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
        }

        setText(spannable);
    }

    /**
     * 给公式生成Bitmap图片
     */
    private Bitmap renderFormula(LatexFormula formularalible) {
        // The text size is divided by density to turn pixels back into density-independent units
        // before it goes to the builder.
        RenderedFormula formula = formularalible.new Builder().setStyle(0).setTextSize(getPaint().getTextSize() / getPaint().density).setWidth(9, getPaint().getTextSize() / getPaint().density, 0).setIsMaxWidth(true).setLineSpacing(9, FormulaUnits.lineSpacing(getPaint().getTextSize() / getPaint().density)).build();
        Insets insets = new Insets(5, 5, 5, 5);
        formula.setInsets(insets);
        // ARGB_4444 keeps an alpha channel, so the background cleared to transparent stays
        // see-through behind the formula.
        Bitmap bitmap =  Bitmap.createBitmap(formula.getWidth(), formula.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.TRANSPARENT);
        formula.draw(c,0,0);
        return bitmap;
    }
}

/*
 * Draws a TextView's text itself so that full lines stretch to the view's measured width, while
 * the last line and lines ending in a newline stay left-aligned at x 0. onDraw walks the lines of
 * the layout the base class already built, measures each one, and hands lines to be justified to
 * drawJustifiedLine. The two fields carry the baseline and the width from onDraw into that helper,
 * so it only works when called from inside onDraw.
 */
package com.lormevio.app_grow.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

public class JustifyTextView extends AppCompatTextView {

    private int currentY;
    private int viewWidth;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so only the text drawn below, with this paint in the
        // current text color and drawable state, appears.
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        //画布的宽
        viewWidth = getMeasuredWidth();
        String text = getText().toString();
        //    获得一开始的y
        currentY = 0;
        float textSize = getTextSize();
        currentY += textSize;
        Layout layout = getLayout();
        if (layout != null) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Line step is the font's full height scaled by the layout's spacing: ascent -28 and
            // descent 7 give 35, and a multiplier of 1.2 with nothing added gives 42.
            int height = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            float spacingMultiplier = layout.getSpacingMultiplier();
            height = (int) (height * spacingMultiplier + layout.getSpacingAdd());
            for (int i = 0; i < layout.getLineCount(); i++) {
                int lineStart = layout.getLineStart(i);
                int lineEnd = layout.getLineEnd(i);
                // Natural width of this line's characters, from which drawJustifiedLine works out
                // the spare width to spread.
                float lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
                String line = text.substring(lineStart, lineEnd);
                // The last line is never stretched, and neither is any line that shouldJustify
                // rejects because it ends with a newline.
                if (i < layout.getLineCount() - 1) {
                    if (shouldJustify(line)) {
                        //    是中间的行，并且行文字满
                        drawJustifiedLine(canvas, lineStart, line, lineWidth);
                    } else {
                        canvas.drawText(line, 0, currentY, paint);
                    }
                } else {
                    //    是最后一行
                    canvas.drawText(line, 0, currentY, paint);
                }
                currentY += height;
            }
        }
    }

    /**
     * Spreads viewWidth minus lineWidth evenly over the gaps between characters, drawing each
     * character separately: with viewWidth 300, lineWidth 270 and 11 characters there are 10 gaps
     * of 3px each.
     */
    private void drawJustifiedLine(Canvas canvas, int current, String line, float lineWidth) {
        float x = 0;
        if (hasIndent(current, line)) {
            canvas.drawText("  ", x, currentY, getPaint());
            x += StaticLayout.getDesiredWidth("  ", getPaint());
            line = line.substring(2);
        }
        //算出每个字应该有的间距
        int gap = line.length() - 1;
        float wPerWord = (viewWidth - lineWidth) / gap;
        int startIndex = 0;
        // A leading pair of ideographic spaces is drawn at its natural width and skipped by the
        // loop, so no extra gap is added after either of those two.
        if (line.length() > 2 && line.charAt(0) == ('　') && line.charAt(1) == '　') {
            String startStr = line.substring(0, 2);
            float width = StaticLayout.getDesiredWidth(startStr, getPaint());
            canvas.drawText(startStr, x, currentY, getPaint());
            x = x + width;
            startIndex = 2;
        }
        for (int i = startIndex; i < line.length(); i++) {
            String s = String.valueOf(line.charAt(i));
            float width = StaticLayout.getDesiredWidth(s, getPaint());
            canvas.drawText(s, x, currentY, getPaint());
            x += width;
            x += wPerWord;
        }
    }

    /**
     * True only for lines longer than three characters that start with two ASCII spaces.
     */
    private boolean hasIndent(int current, String line) {
        if (line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ') {
            return true;
        }
        return false;
    }

    /**
     * False for null or empty text and for text ending in a newline; any other line is justified.
     */
    private boolean shouldJustify(String text) {
        if (text == null) {
            return false;
        }
        if (text.length() == 0) {
            return false;
        }
        char removeTailIndex = text.charAt(text.length() - 1);
        return removeTailIndex != '\n';
    }
}

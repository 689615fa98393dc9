/*
 * Removes ampersands from text typed or pasted into an EditText, and rejects insertions that
 * contain a pattern-matched character; either case shows a toast. Both constructors add the two
 * filters after any filters the superclass already set, such as a length limit from XML, because
 * setFilters is overridden to append. Android runs input filters in array order, so the ampersand
 * filter sees the raw input and the emoji filter sees its result.
 */
package com.evdanix.library.duia_view.edittext;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evdanix.library.duia_utils.R;
import com.evdanix.library.duia_utils.ToastUtils;
import com.tencent.mars.xlog.Log;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DuiaBaseEditText extends EditText{
    public DuiaBaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run after super() returns, so both filter fields are non-null by this
        // point.
        setFilters(new InputFilter[]{ampersandFilter,emojiFilter});
    }

    public DuiaBaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFilters(new InputFilter[]{ampersandFilter,emojiFilter});

    }
    /**
     * Matches against the whole inserted source rather than only its start..end range. If any
     * character matches, it returns an empty string, which drops the entire insertion; returning
     * null keeps the input as typed.
     */
    private InputFilter emojiFilter=new InputFilter() {
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3)                      {
            Matcher emojiMatcher = emoji.matcher(charSequence);
            if (emojiMatcher.find()) {
                ToastUtils.showToast(getContext(),getResources().getString(R.string.dont_suppor_face));
                return "";
            }
            return null;
        }
    };

    /**
     * Returns the source with every & removed, so pasting "a&b" inserts "ab". Null keeps the input
     * unchanged, and each insertion is also written to the debug log.
     */
    private InputFilter ampersandFilter=new InputFilter() {

        @Override
        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
            String sc = charSequence.toString();
            Log.d("BaseEditText",sc);
            if (sc.contains("&")) {
                ToastUtils.showToast(getContext(),"暂不支持&");
                return sc.replaceAll("&", "");
            }
            return null;
        }
    };

    /**
     * Appends the new filters after the current ones, so repeated calls add filters and never
     * remove any. In the append branch the argument's length is read, so it must be non-null.
     */
    @Override
    public void setFilters(InputFilter[] filters) {
        InputFilter[] originalFilters = getFilters();

        if ((null != originalFilters) && (originalFilters.length > 0)) {
            InputFilter[] newFilters = Arrays.copyOf(
                    originalFilters, originalFilters.length + filters.length);

            System.arraycopy(filters, 0, newFilters,
                    originalFilters.length, filters.length);

            super.setFilters(newFilters);
        } else {
            super.setFilters(filters);
        }
    }
}

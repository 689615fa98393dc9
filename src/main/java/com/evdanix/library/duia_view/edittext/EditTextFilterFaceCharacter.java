/*
 * An EditText that rejects any insertion containing a character matched by its pattern and shows a
 * toast. The two-argument constructor installs the filter array through the standard setFilters,
 * which replaces any filters already set, such as a length limit from XML.
 */
package com.evdanix.library.duia_view.edittext;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evdanix.library.duia_utils.R;
import com.evdanix.library.duia_utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextFilterFaceCharacter extends EditText {
    private InputFilter faceFilter=new InputFilter() {
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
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
     * This must stay declared after faceFilter, because field initializers run in order and an
     * earlier declaration would put null into the array.
     */
    public InputFilter []filters={faceFilter};

    public EditTextFilterFaceCharacter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(filters);
    }
}

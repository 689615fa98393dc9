/*
 * Shows a crash report passed in the "crash" intent extra and turns parenthesized fragments that
 * contain a colon into links, such as the file:line part of a stack frame. onCreate sets the text
 * on the view first, then parseCrashLines builds the link list and TextLinker applies it to that
 * same view.
 */
package com.evdanix.reportcrash;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.textlink.span.core.TextLink;
import com.textlink.span.core.TextLinker;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.crash_report_title);
        setContentView(R.layout.crash_activity_main);

        String crashText = getIntent().getStringExtra("crash");

        messageView = (TextView) findViewById(R.id.textView);
        messageView.setText(crashText);

        new TextLinker(messageView).addLinks(parseCrashLines(crashText)).apply();
    }

    public List<TextLink> parseCrashLines(String data) {
        List<TextLink> set = new ArrayList<TextLink>();
        // Null or empty text gives an empty list, so no links are applied.
        if (data == null || data.equals("")) {
            return set;
        }
        // For "at A.b(A.java:12)" the scan finds "(", then the next ")", and keeps "A.java:12"
        // because it has a colon; "(Native Method)" has none and is skipped.
        int index = data.indexOf("(");
        while (index != -1) {
            int close = data.indexOf(")", index);
            if (close == -1) {
                break;
            }
            TextLink lineinfo = new TextLink(data.substring(
                    index + 1, close));
            if (lineinfo.getText().contains(":")) {
                set.add(lineinfo);
            }
            // The next search starts one past the current opening parenthesis, not after the
            // closing one.
            index = data.indexOf("(", index+ 1);
        }

        return set;
    }


}

/**
 * Stand-in for the Aliyun feedback SDK's screen (not served): a title bar of the height set
 * through FeedbackAPI with its back icon, a text field, the contact field filled with the
 * contact the app set, and a send button. Sending posts appKey, contact and content to the
 * feedback service (http://feedback.service.example/feedback/send); the answer's message is
 * shown, and the screen closes once the text is taken.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the feedback screen in code from the values set through FeedbackAPI. Each tap on send
 * makes one form post on a new thread, and the answer's message is shown on the UI thread. The
 * screen closes only when the answer's state is 200; a failed request or any other state leaves it
 * open, so the text can be sent again.
 */
public class FeedbackActivity extends Activity {
    public static final String SERVICE = "http://feedback.service.example/feedback/send";
    public static final int ID_TITLE_BAR = 0x7f7e0001, ID_BACK = 0x7f7e0002, ID_CONTENT = 0x7f7e0003,
            ID_CONTACT = 0x7f7e0004, ID_SEND = 0x7f7e0005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setFitsSystemWindows(!FeedbackAPI.translucent);

        LinearLayout bar = new LinearLayout(this);
        bar.setId(ID_TITLE_BAR);
        ImageView back = new ImageView(this);
        back.setId(ID_BACK);
        if (FeedbackAPI.backIcon != 0) {
            back.setImageResource(FeedbackAPI.backIcon);
        }
        back.setOnClickListener(v -> finish());
        TextView title = new TextView(this);
        title.setText("意见反馈");
        bar.addView(back);
        bar.addView(title);
        page.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                FeedbackAPI.titleBarHeight > 0 ? FeedbackAPI.titleBarHeight : ViewGroup.LayoutParams.WRAP_CONTENT));

        EditText content = new EditText(this);
        content.setId(ID_CONTENT);
        content.setHint("请输入您的反馈");
        EditText contact = new EditText(this);
        contact.setId(ID_CONTACT);
        contact.setText(FeedbackAPI.contactInfo);
        Button send = new Button(this);
        send.setId(ID_SEND);
        send.setText("提交");
        send.setOnClickListener(v -> send(content.getText().toString(), contact.getText().toString()));
        page.addView(content);
        page.addView(contact);
        page.addView(send);
        setContentView(page);
    }

    private void send(String content, String contact) {
        new Thread(() -> {
            String message;
            boolean taken = false;
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(SERVICE).openConnection();
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                String form = "appKey=" + encode(FeedbackAPI.appKey) + "&contact=" + encode(contact) + "&content=" + encode(content);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                // For an HTTP code of 400 or more the error body is read instead, so a server
                // error that answers with JSON still yields its message.
                JSONObject answer = new JSONObject(read(http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()));
                taken = answer.optInt("state") == 200;
                message = taken ? "感谢您的反馈" : answer.optString("message");
            } catch (Exception e) {
                message = "网络异常，请稍后再试";
            }
            String shown = message;
            boolean done = taken;
            runOnUiThread(() -> {
                Toast.makeText(this, shown, Toast.LENGTH_SHORT).show();
                if (done) {
                    finish();
                }
            });
        }).start();
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}

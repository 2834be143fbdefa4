// Stand-in for the Alibaba feedback SDK's feedback screen (not served by any registry): the messages
// sent so far, a text box and a send button; each message is kept on the device with the app's extra info.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {

    static final String PREFS = "feedback_stand_in";
    static final String KEY_HISTORY = "history";

    private TextView historyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeedbackAPI.translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (FeedbackAPI.backIcon != 0) {
            ImageView back = new ImageView(this);
            back.setImageResource(FeedbackAPI.backIcon);
            back.setOnClickListener(v -> finish());
            root.addView(back);
        }
        historyView = new TextView(this);
        historyView.setTextSize(FeedbackAPI.historyTextSize);
        root.addView(historyView);
        final EditText input = new EditText(this);
        input.setHint("Feedback");
        input.setMinLines(4);
        root.addView(input);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            String content = input.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            save(content);
            input.setText("");
        });
        root.addView(send);
        setContentView(root);
        showHistory();
    }

    private void save(String content) {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        try {
            JSONArray history = new JSONArray(prefs.getString(KEY_HISTORY, "[]"));
            JSONObject item = new JSONObject();
            item.put("content", content);
            item.put("time", System.currentTimeMillis());
            item.put("ext", FeedbackAPI.appExtInfo);
            history.put(item);
            // Feedback is only appended to local preferences here and never sent, unlike the
            // Alibaba SDK, which submits it to its feedback service.
            prefs.edit().putString(KEY_HISTORY, history.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        showHistory();
    }

    private void showHistory() {
        try {
            JSONArray history = new JSONArray(getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_HISTORY, "[]"));
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < history.length(); i++) {
                text.append(history.getJSONObject(i).getString("content")).append('\n');
            }
            historyView.setText(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

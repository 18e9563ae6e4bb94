/*
 * Opens a typed URL by firing an ACTION_VIEW intent, and shows the current sub channel from
 * ChannelManager. Both go buttons share one click handler. It reads the field, falls back to the
 * field's hint when the text is empty, and shows a toast instead of navigating when both are empty
 * or when no app handles the URI.
 */
package com.calbenor.android.test.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.base.app.ChannelManager;
import com.calbenor.base.util.ToastUtils;

public class GpTestActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView subChannelView;
    private EditText editText;
    private Button goButton;
    private Button go2Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gp_test);

        String subChannel = "sub_channel:" + ChannelManager.getSubChannel();
        subChannelView = findViewById(R.id.sub_channel);
        subChannelView.setText(subChannel);

        editText = findViewById(R.id.edit_text);
        goButton = findViewById(R.id.go);
        go2Button = findViewById(R.id.go2);

        goButton.setOnClickListener(this);
        go2Button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these two buttons are registered with this listener, and both are handled the same
        // way.
        if (v == goButton || v == go2Button) {
            String targetUrl = editText.getText().toString();
            if (TextUtils.isEmpty(targetUrl)) {
                // Blank input falls back to the hint text, so a preset hint acts as the default
                // target.
                targetUrl = editText.getHint().toString();
            }

            if (TextUtils.isEmpty(targetUrl)) {
                ToastUtils.showToast("not null");
                return;
            }
            try {
                // Uri.parse does no validation, so a malformed string still reaches startActivity
                // and only fails here when no activity matches it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast("no app can open this url");
            }
        }
    }
}

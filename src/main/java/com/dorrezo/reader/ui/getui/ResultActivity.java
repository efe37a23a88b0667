/*
 * Displays one integer action passed in an Intent. `newIntent` stores it under `ACTION_EXTRA` and
 * adds `FLAG_ACTIVITY_NO_HISTORY`, so the screen is not kept in the back stack after the user
 * leaves it. `onCreate` reads the value back and shows it in `tv_info`.
 */
package com.dorrezo.reader.ui.getui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.kong.app.book.R;

public class ResultActivity extends AppCompatActivity {

    public static final String ACTION_EXTRA = "action";

    // 透传消息传递的数据
    int action;

    TextView infoView;

    public static Intent newIntent(Context context, int action) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra(ACTION_EXTRA, action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_result);

        // Falls back to 0 when the Intent carries no `ACTION_EXTRA`.
        action = getIntent().getIntExtra(ACTION_EXTRA, 0);
        infoView = (TextView) findViewById(R.id.tv_info);
        infoView.setText(String.valueOf(action));
    }
}

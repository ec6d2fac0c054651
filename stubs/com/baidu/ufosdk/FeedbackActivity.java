// Stand-in for the Baidu feedback SDK (UFO) (not served by any registry): only the members this app calls.
package com.baidu.ufosdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The SDK's feedback screen: here only its title, as the service behind it is not rebuilt. */
public class FeedbackActivity extends Activity {
    static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        text.setText(title != null ? title : "Feedback");
        setContentView(text);
    }
}

/*
 * Builds its screen in code, with an EditText filled from EXTRA_TEXT above an OK button. OK sends
 * the typed text back and closes. Back keeps Activity's default handling, which returns
 * RESULT_CANCELED with no data.
 */
package cn.garrilix.motu.image.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Edits a bubble's text. It starts with the extra "text_bubble_pre_str" and returns the edited text
 * under the same name with RESULT_OK; back returns RESULT_CANCELED.
 */
public class TextInputActivity extends Activity {
    public static final String EXTRA_TEXT = "text_bubble_pre_str";

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(this);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        // A missing extra opens an empty field.
        editText.setText(text != null ? text : "");
        root.addView(editText);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The result uses the same key as the input, so the caller reads the edited text
                // with EXTRA_TEXT.
                data.putExtra(EXTRA_TEXT, editText.getText().toString());
                // The result is set before finish so that it is delivered with the closing
                // activity.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
    }
}

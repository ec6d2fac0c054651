/*
 * A dialog-style activity with an image and a title taken from intent extras, a cancel button that
 * finishes, and an action that both R.id.fd and R.id.fc trigger. Subclasses change the title,
 * button icon, button text and action through the four protected hooks, which onCreate calls while
 * building the screen.
 */
package cn.garrilix.motu.photowonder;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.photowonder.R;

public class ImageStyleAlertActivity extends BaseWonderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a4);
        ImageView imageView = (ImageView) findViewById(R.id.fa);
        // -1 means the extra was not sent, and the image from the layout is kept.
        int imageResId = getIntent().getIntExtra(
                "com.baidu.photowonder.image_id", -1);
        if (imageResId != -1) {
            imageView.setImageResource(imageResId);
        }

        TextView titleTextView = (TextView) findViewById(R.id.fb);
        Spannable titleSpanableString = getTitleText();
        // A null title keeps the layout's default text.
        if (titleSpanableString != null) {
            titleTextView.setText(titleSpanableString);
        }

        Button cancelButton = (Button) findViewById(R.id.fe);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button enableButton = (Button) findViewById(R.id.fd);
        // A null icon, the default, leaves the button without a left drawable.
        enableButton.setCompoundDrawablesWithIntrinsicBounds(
                getIconDrawable(), null, null, null);
        enableButton.setText(getButtonText());
        enableButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onActionClicked();
            }
        });
        // This second view runs the same action as the button, so both share onActionClicked.
        findViewById(R.id.fc).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onActionClicked();
            }
        });
    }

    /**
     * Wraps the plain title extra. Subclasses can override it to return styled spans.
     */
    protected Spannable getTitleText() {
        String title = getIntent().getStringExtra(
                "com.baidu.photowonder.title");
        return title == null ? null : new SpannableString(title);
    }

    protected Drawable getIconDrawable() {
        return null;
    }

    protected String getButtonText() {
        return getResources().getString(R.string.g5);
    }

    // define what to do after clicking the button
    protected void onActionClicked() {
        // By default the action only closes the screen.
        finish();
    }
}

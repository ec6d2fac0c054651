/*
 * A two-page guide shown in a ViewPager. The "hasface" extra chooses the second page's layout and
 * the first page's content. The "MAKEUP_TYPE" extra also picks the first page's icon and text when
 * a face is present. The close view finishes, and any exception or out-of-memory error during
 * setup finishes too.
 */
package cn.garrilix.motu.photowonder;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.photowonder.R;

public class MakeupGuideActivity extends BaseWonderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			setContentView(R.layout.co);
			// Defaults to true, so an intent without the extra gets the face pages.
			boolean isFace = getIntent().getBooleanExtra("hasface", true);
			// Defaults to 0, which falls through to the last face branch.
			int makeupType = getIntent().getIntExtra("MAKEUP_TYPE", 0);
			ViewPager viewpager = (ViewPager) findViewById(R.id.nd);
			View v1 = LayoutInflater.from(this).inflate(R.layout.cm, null);
			ImageView icon1 = (ImageView) v1.findViewById(R.id.nb);
			TextView text1 = (TextView) v1.findViewById(R.id.nc);

			View v2 = null;
			if (isFace) {
				v2 = LayoutInflater.from(this).inflate(R.layout.cn, null);
				// For example, type 2 picks the tr icon and c4 text, type 5 picks tt and dn, and
				// any other value such as 0 picks tq and ev.
				if (makeupType == 2) {
					icon1.setImageResource(R.drawable.tr);
					text1.setText(R.string.c4);
				} else if (makeupType == 5) {
					icon1.setImageResource(R.drawable.tt);
					text1.setText(R.string.dn);
				} else {
					icon1.setImageResource(R.drawable.tq);
					text1.setText(R.string.ev);
				}
			} else {
				v2 = LayoutInflater.from(this).inflate(R.layout.cp, null);
				icon1.setImageResource(R.drawable.ts);
				text1.setText(R.string.hc);
			}
			View[] data = { v1, v2 };
			// The pages appear in array order: the icon page first, then the layout chosen above.
			AdPagerAdapter adapter = new AdPagerAdapter(data);
			viewpager.setAdapter(adapter);

			View close = findViewById(R.id.ne);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			finish();
		}
	}
}

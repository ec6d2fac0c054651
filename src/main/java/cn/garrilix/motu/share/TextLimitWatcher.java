/*
 * Keeps a weighted length of an EditText's content, compares it to a limit, and marks the state
 * through overLimit and the view's tag. Each change is forwarded to the listener and, if
 * shareTarget is non-null, to that target's onInputChanged. beforeTextChanged snapshots the text
 * and afterTextChanged measures the byte difference from it, so the two must run in that order, as
 * TextWatcher calls them.
 */
package cn.garrilix.motu.share;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

public class TextLimitWatcher implements TextWatcher {
	public interface TextChangeListener {
		void onTextUpdated(String str);
		void onRemainingChanged(int remaining);
	}
	private String previousText;
	private TextChangeListener listener;
	private float weightedLength = 0.0f;
	private int mLength;
	public boolean overLimit = false;
	private EditText editText;
	private ShareTarget shareTarget;
	public TextLimitWatcher(EditText et, int length) {
		editText = et;
		mLength = length;
	}
	public void setListener(TextChangeListener listener) {
		this.listener = listener;
	}
	@Override
	public void afterTextChanged(Editable na) {
		// getBytes uses the platform default charset. With UTF-8, one CJK character adds 3 bytes
		// and counts +1, and one ASCII letter adds 1 byte and counts +0.5. Because of the integer
		// division, deleting three ASCII letters at once (-3) counts -1, not -1.5.
		int lengthChange = na.toString().getBytes().length
				- previousText.getBytes().length;
		if(lengthChange%3 != 0){
			weightedLength += lengthChange * 0.5f;
		}else{
			weightedLength += lengthChange/3;
		}

		// Rounds half up to a whole length: a weight of 2.5 becomes 3, so a limit of 10 leaves 7
		// remaining.
		BigDecimal valueScale = new BigDecimal(weightedLength).setScale(0, BigDecimal.ROUND_HALF_UP);
		int length = valueScale.intValue();
		int remaining = mLength - length;
		if (remaining >= 0){
			// The tag holds the over-limit state as a Boolean for code that has only the view.
			editText.setTag(new Boolean(false));
			overLimit = false;
		}else{
			editText.setTag(new Boolean(true));
			overLimit = true;
		}

		if (listener != null) {
			listener.onTextUpdated(na.toString());
			listener.onRemainingChanged(remaining);
		}
		if(shareTarget != null){
			shareTarget.onInputChanged(na.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count,
								  int after) {
		previousText = new String(sequence.toString());
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before,
							  int count) {
	}
}

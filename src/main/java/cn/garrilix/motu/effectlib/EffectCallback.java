/*
 * Callback interface for an effect's lifecycle: start, stroke events between two points, value
 * changes and finish.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Point;

interface EffectCallback {
	public void onPreExecute();
	public boolean onStrokeEvent(final boolean touch, final Point from, final Point to, final int downTime);
	public void onFinish();
	public void onValueChanged(int value);
}

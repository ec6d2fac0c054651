/*
 * Enlarges eyes by recording up to 40 tagged circles and rendering the first tags from the pixels
 * captured in prepare(). A single tap (pointerMode 1) reaches enlargeAt through onPointDown, and
 * enlargeAt locates an eye near the point and, when EyeDetector confirms it, adds a tag and
 * redraws. When the parent's hint for startPoint and endPoint is dismissed, the two points are
 * written as a pair of edited tags with the slider strength and half their distance as radius.
 * undo and redo move tagCount by one tag or by a pair, then reload resultPixels from the ground
 * bitmap.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.filters.EyeDetector;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.photowonder.CrashHandler;
import cn.garrilix.motu.photowonder.MotuToastDialog;

import com.baidu.photowonder.R;

public class PartialEyeEnlargeEffect extends PartialIntelligentEffect {
	private int mWidth;
	private int mHeight;

	private int[] originalPixels;
	private int[] resultPixels;

	private int[] tagX, tagY, tagRadius, tagType;
	private float[] tagStrength;
    private int lastTagIndex;
    private int currentTagIndex;

	protected String TAG = "PartialEyeEnlargeEffect_OK";

	private final int TYPE_NONE = 0;
	private final int TYPE_FIRST = 1;
	private final int TYPE_SECOND = 2;
	private boolean firstTag = true;
	private EyeDetector eyeFilter;
	private int radiusPx;
	private int eyeRadius = 40;
	private float strength = 0.3f;
    private int tagCount;

	/**
	 * Tap mode with the circle drawn at 70% of the logical radius; the radius bounds come from
	 * integer resources and the default is their midpoint.
	 */
	public PartialEyeEnlargeEffect(EditLayoutController lc) {
		super(lc);

		titleResId = R.string.eu;
		iconResId = R.drawable.oh;
		pointerMode = 1;

		radiusScale = 0.7f;
		maxRadius = getLayoutController().getActivity().getResources().getInteger(R.integer.a);
		minRadius = getLayoutController().getActivity().getResources().getInteger(R.integer.b);
		defaultRadius = (maxRadius + minRadius) / 2;
		beautifyLabelResId = R.string.ez;
		hintResId = R.string.ey;
	}

	/**
	 * Captures the ground bitmap's pixels twice: originalPixels is the untouched source for every
	 * render and resultPixels is the output buffer. The tag arrays get 40 slots.
	 */
	@Override
	protected void prepare() {
		super.prepare();
		eyeFilter = new EyeDetector();
		
		Bitmap srcBitmap = getGroundImage().getBitmap();

		// we get the min side of the image/5 as radius
		radiusPx = Math.min(srcBitmap.getWidth(), srcBitmap.getHeight()) / 5;
		mWidth = srcBitmap.getWidth();
		mHeight = srcBitmap.getHeight();
		originalPixels = new int[mWidth * mHeight];
		resultPixels = new int[mWidth * mHeight];
		srcBitmap.getPixels(originalPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        System.arraycopy(originalPixels, 0, resultPixels, 0, mWidth * mHeight);
		int maxTagCount = 40;
		tagX = new int[maxTagCount]; 
        tagY = new int[maxTagCount]; 
        tagRadius = new int[maxTagCount];
        tagType = new int[maxTagCount]; 
        tagStrength = new float[maxTagCount];
        tagCount = 0;
	}

    @Override
    protected void showConfirmToast() {
        super.showConfirmToast();
        // Radius of the paired tags: half the distance between the points, so points 60 apart give
        // 30.
        eyeRadius = (int) (TouchPoint.distance(startPoint, endPoint) / 2);
        getScreenControl()
                .playHintAnimation(startPoint, endPoint, null, new MotuToastDialog.ToastListener() {
                    @Override
                    public void onDismissed() {
                        // The pair starts at the current top of the tag stack.
                        lastTagIndex = tagCount;
                        applyEyeTags();
                        hasChanges = true;
                        setExtraMode(true);
                    }
                }, 1);
    }

    /**
     * Writes the start point into slot lastTagIndex and the end point into the next slot;
     * needsRefresh makes the next undo clear the tags.
     */
    private void applyEyeTags() {
        if (startPoint != null && endPoint != null) {
            currentTagIndex = lastTagIndex;
            enlargeAt(startPoint, true);
            currentTagIndex = lastTagIndex + 1;
            enlargeAt(endPoint, true);
            needsRefresh = true;
        }
    }

	/**
	 * Syncs resultPixels with the ground bitmap after undo or redo so later renders start from it;
	 * failures are printed and ignored.
	 */
	private void reloadPixels()
	{
		Bitmap groundBitmap = getGroundImage().getBitmap();
		int gWidth = groundBitmap.getWidth();
		int gHeight = groundBitmap.getHeight();

		try {
			if (backupBitmap != null)
            {
                groundBitmap.getPixels(resultPixels, 0, gWidth, 0, 0, gWidth,
				    gHeight);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A fresh tap (reapply false) clears the tags first and resets the tag state afterwards, so
	 * the next pair begins at tagCount. A reapply returns before that reset so the pair's indices
	 * stay put.
	 */
	private void enlargeAt(TouchPoint point, boolean reapply) {
		if (!reapply) {
			clearTags();
		}
		Bitmap bitmap = getGroundImage().getBitmap();
		float oldValue = 1.0f;
		try {
			// Radius factor parsed from a string resource; stays 1.0 if parsing fails.
			try {
				oldValue = Float.valueOf(getLayoutController().getActivity().getResources()
						.getString(R.string.bf));
			} catch (Exception e) {
			}

			radiusPx = (int) (currentRadius * oldValue);
			detectEyeAt(bitmap, point.toPoint());
			getGroundImage().refresh();
			hasChanges = true;
			if (reapply) {
				return;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
            CrashHandler.reportCrash(getScreenControl());
            return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		resetTagState();
	}
	
	@Override
	protected void onPointDown(TouchPoint point) {
		enlargeAt(point, false);
	}
	
	public void detectEyeAt(Bitmap bitmap, Point start) 
	{
		detectEye(bitmap, start.x, start.y);
	}
	
	/**
	 * locateEye refines the tap to an eye position, and a tag is added only if EyeDetector.detect
	 * confirms it within radiusPx.
	 */
	private void detectEye(Bitmap bitmap, int xNum, int yNum) {
		EyeDetector.DetectResult res = new EyeDetector.DetectResult();
		Point clickPoint = eyeFilter.locateEye(bitmap, xNum, yNum);
        if (clickPoint != null) {
            int x = clickPoint.x;
            int y = clickPoint.y;
            if (EyeDetector.detect(bitmap, x, y, radiusPx, res)) {
                addEyeTag(bitmap, x, y);
            }
        }
	}
	
	/**
	 * The slot is tagCount for a new tag, or currentTagIndex when isEditingTag() is true. Edited
	 * tags take eyeRadius and the slider strength, while new ones take radiusPx and 0.12. The
	 * first edited tag of a pair raises tagCount by two to reserve both slots: a pair at slots 3
	 * and 4 moves it from 3 to 5 once. The render receives i+1 tags, so slots after the one just
	 * written are left out.
	 */
	private void addEyeTag(Bitmap bitmap, int x, int y) {
		int maxTagCount = 40;
		if (tagCount < maxTagCount) {
			int i = tagCount;
			if (isEditingTag()) {
                i = currentTagIndex; // for update tag!
            }
			tagType[i] = TYPE_NONE;
			if (isEditingTag()) {
                if (currentTagIndex == lastTagIndex) {
					tagType[i] = TYPE_FIRST;// first tag
				} else {
					tagType[i] = TYPE_SECOND;// second tag
				}
			}
			tagX[i] = x;
			tagY[i] = y;
			// update tag needs the latest eyeRadius, but new tag needs the same radiusPx
			if (isEditingTag() && eyeRadius > 0) {
                tagRadius[i] = eyeRadius;
            } else {
                tagRadius[i] = radiusPx;
            }
			// update tag needs the latest strength, but new tag needs 0.12
			if (isEditingTag()) {
                tagStrength[i] = strength;
			} else {
                tagStrength[i] = 0.12f;
			}
			if (isEditingTag() && firstTag) {
				tagCount += 2;
				firstTag = false;
			} else if (!isEditingTag()) { // only new tag needs tagCount++
                tagCount++;
			}
			
			CMTProcessor.eyeEnlargeWithTags(originalPixels, resultPixels, mWidth, mHeight, tagX, tagY, tagRadius, tagStrength, i + 1);
			bitmap.setPixels(resultPixels, 0, mWidth, 0, 0, mWidth, mHeight);
		}
	}
	
	/**
	 * Drops both tags of a pair when the top tag is TYPE_SECOND and otherwise at most one. It then
	 * resets tag state so new tags go at the new top, runs the parent undo and reloads the pixels.
	 */
	@Override
	public void undo() {
		if (tagType != null) {
			if (tagCount > 0) {
				if (tagType[tagCount - 1] == TYPE_SECOND) {
					tagCount -= 2;
				} else if (tagType[tagCount - 1] == TYPE_NONE || tagType[tagCount] != TYPE_FIRST) {
                    tagCount--;
				}
			}
            if (needsRefresh) {
                clearTags();
                needsRefresh = false;
            }
            resetTagState();
			super.undo();
			reloadPixels();
		}
	}
	
	/**
	 * Slots keep their data after undo, so redo only raises tagCount again, by two when the next
	 * slot starts a pair, before the parent redo and a pixel reload.
	 */
	@Override
	public void redo() {
		if (tagType != null) {
			if (tagCount < 39) {
				if (tagType[tagCount] == TYPE_FIRST) {
					tagCount += 2;
				} else if (tagType[tagCount] == TYPE_NONE || tagType[tagCount] != TYPE_SECOND) {
                    tagCount++;
				}
			}
			super.redo();
			reloadPixels();
		}
	}

	/**
	 * Stores the slider position in AppSettings before closing.
	 */
	@Override
	public boolean onOk() {
          AppSettings.setEyeEnlarge(sliderProgress);			
		return super.onOk();
	}
	
	@Override
	public boolean onCancel() {
		return super.onCancel();
	}
	
	/**
	 * The pixel buffers are dropped only when something changed.
	 */
	@Override
	protected void release() {
		if (hasChanges) {
            originalPixels = null;
            resultPixels = null;
        }
	}

	/**
	 * Divides progress by 400, so 48 gives the 0.12 that new taps use and 100 gives 0.25.
	 */
	@Override
	protected void setStrengthFromProgress(int st) {
		strength = st * 1.0F / 400;
	}

	@Override
	protected void reapplyTags() {
		applyEyeTags();
	}

	/**
	 * Points both pair indices at the current top and rearms firstTag, so the next pair starts at
	 * slot tagCount.
	 */
	@Override
	protected void resetTagState() {
		super.resetTagState();
		firstTag = true;
        lastTagIndex = tagCount;
        currentTagIndex = tagCount;
	}

	@Override
    protected void setNewStateBack() {
        super.setNewStateBack();
    }
}

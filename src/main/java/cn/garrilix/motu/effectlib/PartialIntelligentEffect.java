package cn.garrilix.motu.effectlib;

import android.view.View;

import cn.garrilix.lib.logging.UiHandler;
import cn.garrilix.lib.makeup;
import cn.garrilix.motu.image.TouchPoint;
import cn.garrilix.motu.layout.EditLayoutController;

/**
 * Partial effects that can also place themselves on the face found in the photo (eye enlarge,
 * thin face). Done by hand, they work like any partial effect (a tap or a stroke). In automatic
 * mode the face's points (image pixels) go to startPoint, endPoint and, for stroke effects,
 * controlPoint, and showConfirmToast shows and applies them; after that the slider sets the
 * automatic result's strength (extra mode) until the next manual edit.
 *
 * Automatic mode starts on the menu button, and at once on opening when setAutoDetectEnabled
 * was set. With no face (found, or placed by hand in makeup) the effect stays manual.
 */
public abstract class PartialIntelligentEffect extends PartialEffect {

    protected int iconResId;
    /** Left eye, or the left point of the face outline. */
    protected TouchPoint startPoint;
    /** Right eye, or the right point of the face outline. */
    protected TouchPoint endPoint;
    /** The chin, for stroke effects; null for the others. */
    protected TouchPoint controlPoint;
    /** True while an automatic result is on the picture. */
    protected boolean needsRefresh;

    private boolean autoDetectEnabled = false;

    public PartialIntelligentEffect(EditLayoutController lc) {
        super(lc);
    }

    @Override
    public void perform() {
        super.perform();
        prepare();
        setDrawEnabled(true);
        if (autoDetectEnabled) {
            startAutoMode();
        }
    }

    /** Takes the picture to edit; runs once the ground image holds the editable copy. */
    protected void prepare() {
        needsRefresh = false;
        startPoint = null;
        endPoint = null;
        controlPoint = null;
    }

    public void setAutoDetectEnabled(boolean enabled) {
        autoDetectEnabled = enabled;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == seekButton) {
            startAutoMode();
        }
    }

    /**
     * Places the automatic points from the face and shows them; returns false (staying manual)
     * when no face is found. Tap effects get the two eye centres; stroke effects (pointerMode 2)
     * get the face outline at mouth height, 0.5 eye distances either side of the middle, with
     * the chin 1.7 eye distances below the eyes as control point.
     */
    protected boolean startAutoMode() {
        // isReady searches the photo first when that has not been done yet; a face placed by hand
        // (the makeup effect's two eye points) on this photo counts as well
        UiHandler handler = getScreenControl().getHandler();
        boolean found = handler != null && handler.isReady();
        if (!found && !makeup.hasFace()) {
            return false;
        }
        int[] eyes = new int[4];
        makeup.GetEyeCenterPoints(eyes);
        float dx = eyes[2] - eyes[0], dy = eyes[3] - eyes[1];
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        if (d < 2) {
            return false;
        }
        if (pointerMode == 2) {
            float ux = dx / d, uy = dy / d;
            float vx = -uy, vy = ux;
            float mx = (eyes[0] + eyes[2]) / 2f, my = (eyes[1] + eyes[3]) / 2f;
            startPoint = new TouchPoint(mx - ux * 0.5f * d + vx * 1.1f * d, my - uy * 0.5f * d + vy * 1.1f * d);
            endPoint = new TouchPoint(mx + ux * 0.5f * d + vx * 1.1f * d, my + uy * 0.5f * d + vy * 1.1f * d);
            controlPoint = new TouchPoint(mx + vx * 1.7f * d, my + vy * 1.7f * d);
        } else {
            startPoint = new TouchPoint(eyes[0], eyes[1]);
            endPoint = new TouchPoint(eyes[2], eyes[3]);
            controlPoint = null;
        }
        clearTags();
        resetTagState();
        showConfirmToast();
        return true;
    }

    /**
     * Shows the automatic points and applies the effect there; subclasses apply after their
     * hint and then set extra mode.
     */
    protected void showConfirmToast() {
        hasChanges = true;
    }

    /** In extra mode the slider sets the automatic result's strength instead of the brush size. */
    @Override
    public void stopUpdate(int degree, boolean flag) {
        super.stopUpdate(degree, flag);
        if (isEditingTag()) {
            setStrengthFromProgress(sliderProgress);
            reapplyTags();
        }
    }

    /** Slider progress 0..100 to the effect's strength. */
    protected void setStrengthFromProgress(int progress) {
    }

    /** Applies the automatic result again, at the current strength. */
    protected void reapplyTags() {
        refreshPreview();
    }

    /** True while the slider adjusts the automatic result. */
    protected boolean isEditingTag() {
        return isExtraMode();
    }

    /** The automatic result is left as it stands: the slider goes back to the brush size. */
    protected void clearTags() {
        setExtraMode(false);
    }

    /** Ready for the next edit. */
    protected void resetTagState() {
        pendingReset = false;
    }

    /** The picture as it stands becomes the base of later edits. */
    protected void restoreOriginalPixels() {
        needsRefresh = false;
    }

    /** After a manual stroke: one undo step, and the automatic result is no longer adjusted. */
    protected void onStrokeFinished() {
        getLayoutController().getMosaicController().addCheckPoint(getGroundImage().getBitmap(), false);
        clearTags();
        resetTagState();
    }

    @Override
    public boolean onOk() {
        boolean done = super.onOk();
        if (done) {
            release();
        }
        return done;
    }

    @Override
    public boolean onCancel() {
        boolean done = super.onCancel();
        if (done) {
            release();
        }
        return done;
    }

    /** Drops the effect's pixel buffers once it closes. */
    protected void release() {
    }
}

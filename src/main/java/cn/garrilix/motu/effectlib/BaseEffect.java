/*
 * Abstract base for an editing effect bound to one EditLayoutController. Subclasses implement
 * perform, onOk and onCancel, and reach the editor, the activity and the ground image through the
 * controller's getters. A menu view is attached with addMenuLayout, which puts it in the
 * controller's container and registers it as the custom view. removeMenuLayout reverses both
 * steps.
 */
package cn.garrilix.motu.effectlib;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.image.GroundImage;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.layout.EditLayoutController;

import com.baidu.photowonder.R;

public abstract class BaseEffect {
	public abstract void perform();

    public boolean isImageFilter() {
        return false;
    }
    public void updateView(String rate, int hashCode) {

    }
    /**
     * Only logs an event through UmengCount, with a label made of a fixed prefix followed by rate;
     * hashCode is not used here.
     */
    public void perform(String rate, int hashCode) {
        String label = "达到率" + rate;
        UmengCount.onEvent(getActivity(),
                "素材中心-各类素材用一用",
                label);
    }
	public abstract boolean onOk();
	public abstract boolean onCancel();
	/**
	 * Set once in the constructor. addViewToBarLayout and removeMenuLayout check it for null,
	 * while the getters dereference it directly.
	 */
	private EditLayoutController mLayoutController;

	protected boolean mShouldDetectFace = false;

	public BaseEffect(EditLayoutController olayout) {
		mLayoutController = olayout;
	}

	protected EditLayoutController getLayoutController() {
		return mLayoutController;
	}

	protected ImageEditor getScreenControl() {
		return mLayoutController.getScreenControl();
	}

	protected Activity getActivity() {
		return mLayoutController.getActivity();
	}

	protected GroundImage getGroundImage() {
		return getScreenControl().getGroundImage();
	}

	public boolean disableBackKey() {
		return false;
	}

	protected void setNewStateBack(){
		
	}
	/**
	 * Returns false and adds nothing when no controller is set. With a null lp, the view is laid
	 * out wrap-content, centred horizontally, aligned to the parent's bottom and placed above the
	 * R.id.mz view.
	 */
	private boolean addViewToBarLayout(final View view, RelativeLayout.LayoutParams lp) {
		boolean ret = false;
		if (mLayoutController != null) {
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.ABOVE, R.id.mz);
			}
			mLayoutController.getContainerLayout().addView(view, lp);
			ret = true;
		}
		return ret;
	}

	protected void addMenuLayout(final View view,
			final RelativeLayout.LayoutParams lp) {
		// The custom view is set only after the add succeeded, so it names a view that is actually
		// in the container.
		if (addViewToBarLayout(view, lp)) {
			mLayoutController.setCustomView(view);
		}
	}
	
	protected void addMenuLayout(final View view) {
		addMenuLayout(view, null);
	}

	/**
	 * A null view or controller is a no-op; otherwise the view is detached and the custom view set
	 * by addMenuLayout is cleared.
	 */
	protected void removeMenuLayout(View view) {
		if (view == null || mLayoutController == null)
			return;
		mLayoutController.getContainerLayout().removeView(view);
		mLayoutController.clearCustomView();
	}

}

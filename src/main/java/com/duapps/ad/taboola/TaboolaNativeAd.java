/*
 * Wraps one AdData record as a native ad, serving its text and image fields and tying click and
 * touch listeners to a view tree. registerViewForInteraction clears any earlier binding, both this
 * ad's own view and any other ad already bound to the target view through the static weak map. It
 * then installs one fresh ClickHandler on each clickable view and reports the show. The handler
 * records touch geometry on ACTION_DOWN and, on click, notifies the listener and reports the
 * click. unregisterView and destroy undo the binding.
 */
package com.duapps.ad.taboola;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.ad.AdEventListener;
import com.duapps.ad.NativeAd;
import com.duapps.ad.base.AdHelper;
import com.duapps.ad.base.Logger2;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.ad.AdData2;
import com.duapps.ad.stats.AdEvent;
import com.duapps.ad.stats.AdReporter;
import com.duapps.ad.stats.ClickStats;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * taboola natived ad
 */
public class TaboolaNativeAd implements AdData2 {

	/**
	 * Logs go out under NativeAd's simple name, not this class's.
	 */
	private static final String TAG = NativeAd.class.getSimpleName();

	private Context context;
	private AdData adData;
	private List<View> clickableViews;
	private AdEventListener listener;

	// we keep a static registry to avoid multiple ads being shown for same view
	private static WeakHashMap<View, WeakReference<TaboolaNativeAd>> registeredViews = new WeakHashMap<View, WeakReference<TaboolaNativeAd>>();
	/**
	 * Root view this ad is currently bound to; null while unbound, and the key this ad uses in
	 * registeredViews.
	 */
	private View registeredView;

	private View.OnTouchListener externalTouchListener;

	private ClickStats clickTracker;

	public TaboolaNativeAd(Context context, AdData adData, AdEventListener adListener) {
		this.adData = adData;
		this.context = context;
		this.listener = adListener;
		this.clickableViews = new ArrayList<View>();
	}

	@Override
	public void setAdListener(AdEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void registerViewForInteraction(View view) {
		ArrayList<View> clickView = new ArrayList<View>();
		// Collects the root and every descendant depth-first, root first; for a group holding an
		// image and a button, all three become clickable.
		collectClickableViews(clickView, view);
		registerViewForInteraction(view, clickView);
	}

	/**
	 * Registers a view for user interaction. Should be called after NativeAd
	 * loaded.
	 * 
	 * @param view
	 *            The view to register.
	 * @param clickableViews
	 *            The views that handle clicks; must not be null or empty.
	 */
	public void registerViewForInteraction(View view, List<View> clickableViews) {
		if (view == null) {
			throw new IllegalArgumentException("Must provide a view");
		}
		if (clickableViews == null || clickableViews.size() == 0) {
			throw new IllegalArgumentException("Invalid set of clickable views");
		}
		if (!isAdLoaded()) {
			Logger2.e(TAG, "Ad not loaded");
		}
		// Releases this ad's previous view first, then evicts any other ad bound to the target
		// view, so each view carries listeners from one ad at a time.
		if (registeredView != null) {
			Logger2.w(TAG,
					"Native Ad was already registered with a View, Auto unregistering and proceeding");
			unregisterView();
		}
		if (registeredViews.containsKey(view) && registeredViews.get(view).get() != null) {
			registeredViews.get(view).get().unregisterView();
		}
		// A new handler per registration, so touch data from an earlier binding is not carried
		// over.
		mClickHandler = new ClickHandler();
		registeredView = view;
		for (View v : clickableViews) {
			addClickableView(v);
		}
		// Weak references on both sides let an ad or view that is dropped elsewhere be collected
		// while it is still listed here.
		registeredViews.put(view, new WeakReference<TaboolaNativeAd>(this));
		// 上报展示
		AdReporter.reportShow(context, new AdEvent(adData));
		// 上报第三关展示
		if (adData.impressionTrackers != null && adData.impressionTrackers.length > 0
				&& AdHelper.isNetworkAvailable(context)) {
			// The third-party impression is sent only when trackers exist and the network is
			// reachable.
			AdReporter.reportThirdPartyShow(adData);
		}
	}

	private boolean isAdLoaded() {
		return adData != null;
	}

	@Override
	public void unregisterView() {
		if (registeredView != null) {
			// Throws if the map no longer maps this view to this ad; when nothing is registered
			// the call does nothing.
			if (!registeredViews.containsKey(registeredView)
					|| (registeredViews.get(registeredView).get() != this)) {
				throw new IllegalArgumentException("View not regitered with this NativeAd");
			} else {
				registeredViews.remove(registeredView);
				clearClickableViews();
				registeredView = null;
			}
		}
	}

	/**
	 * Clears both listeners on each view so none keeps calling the old handler, then empties the
	 * list.
	 */
	private void clearClickableViews() {
		for (View clickableView : clickableViews) {
			clickableView.setOnClickListener(null);
			clickableView.setOnTouchListener(null);
		}
		clickableViews.clear();
	}

	private void addClickableView(View v) {
		clickableViews.add(v);
		v.setOnClickListener(mClickHandler);
		v.setOnTouchListener(mClickHandler);
	}

	private void collectClickableViews(List<View> clickableViews, View v) {
		clickableViews.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectClickableViews(clickableViews, group.getChildAt(i));
			}
		}

	}

	@Override
	public String getAdIconUrl() {
		// All content getters return null while adData is null.
		return isAdLoaded() ? adData.iconUrl : null;
	}

	@Override
	public String getAdImageUrl() {
		return isAdLoaded() ? adData.imageUrl : null;
	}

	@Override
	public String getAdCallToAction() {
		return isAdLoaded() ? adData.callToAction : null;
	}

	@Override
	public String getAdBody() {
		return isAdLoaded() ? adData.body : null;
	}

	@Override
	public String getAdTitle() {
		return isAdLoaded() ? adData.title : null;
	}

	@Override
	public void destroy() {
		// Unlike unregisterView, this skips the ownership check and also drops the listener.
		listener = null;
		clearClickableViews();
		if (registeredView != null) {
			registeredViews.remove(registeredView);
			registeredView = null;
		}
	}

	@Override
	public String getAdSocialContext() {
		// The social-context text is the package name.
		return isAdLoaded() ? adData.packageName : null;
	}

	@Override
	public int getAdType() {
		return 7;
	}

	@Override
	public Object getAdObject() {
		return adData;
	}

	// click handling

	private ClickHandler mClickHandler;

	/**
	 * Fields hold the geometry from the latest ACTION_DOWN; they persist until the next press.
	 */
	class ClickHandler implements View.OnClickListener, View.OnTouchListener {
		private int touchX;
		private int touchY;
		private float viewTop;
		private float viewLeft;
		private int visibleWidth;
		private int visibleHeight;
		private int viewWidth;
		private int viewHeight;
		private boolean hasTouchData;

		public void onClick(View view) {
			if (listener != null) {
				listener.onAdClicked();
			}
			// Without a recorded press the click still goes ahead and is reported; only an error
			// is logged.
			if (!hasTouchData) {
				Logger2.e(TAG,
						"No touch data recorded,please ensure touch events reach the ad View by returing false if "
								+ "you intercept the event.");
			}
			// ClickStats is built on the first click and reused for later ones.
			if(clickTracker == null){
				clickTracker = new ClickStats(context);
			}
			// 请求没有成功的时候，adData是空
			if (isAdLoaded()) {
				Logger2.d(TAG, "mClickHandler handleClick");
				clickTracker.handleClick(new AdEvent(adData));
				if (adData.clickTrackers != null && adData.clickTrackers.length > 0
						&& AdHelper.isNetworkAvailable(context)) {
					AdReporter.reportThirdPartyClick(adData);
				}
			}
		}

		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && registeredView != null) {
				// Get the view's size
				viewWidth = registeredView.getWidth();
				viewHeight = registeredView.getHeight();
				// Get the view's global position
				int[] viewLocation = new int[2];
				registeredView.getLocationInWindow(viewLocation);
				viewLeft = viewLocation[0];
				viewTop = viewLocation[1];

				Rect visibleRect = new Rect();
				registeredView.getGlobalVisibleRect(visibleRect);
				visibleWidth = visibleRect.width();
				visibleHeight = visibleRect.height();

				int[] clickedViewLocation = new int[2];
				view.getLocationInWindow(clickedViewLocation);
				// Converts the touch to the registered view's frame: getX 10 on a child at window
				// x 120, root at x 100, gives touchX 30.
				touchX = (int) motionEvent.getX() + clickedViewLocation[0] - viewLocation[0];
				touchY = (int) motionEvent.getY() + clickedViewLocation[1] - viewLocation[1];

				hasTouchData = true;
			}

			// Returning false leaves the event unconsumed, so the view still receives the click
			// that reaches onClick.
			return externalTouchListener != null ? externalTouchListener.onTouch(view, motionEvent)
					: false;
		}
	}
}

/*
 * Wraps one loaded MPData record as a native ad that the app draws into its own views. Registering
 * a view binds a single TouchTracker to that view and to its clickable views, records the view in
 * a static weak map, and sends show and impression reports. The map ensures that a new
 * registration first unbinds any live ad already holding the same view. Touch-down events record
 * geometry, and clicks notify the listener and send click stats and a click task. unregisterView
 * and destroy detach every listener, and the getters return null when there is no data.
 */
package com.duapps.ad.mopub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.ad.AdEventListener;
import com.duapps.ad.base.Logger2;
import com.duapps.ad.base.TaskExecutor;
import com.duapps.ad.entity.ad.AdData2;
import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.mopub.task.ClickTask;
import com.duapps.ad.mopub.task.ImpressionTask;
import com.duapps.ad.stats.AdEvent;
import com.duapps.ad.stats.AdReporter;
import com.duapps.ad.stats.ClickStats;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class MopubNativeAd implements AdData2 {

    private static final String TAG = MopubNativeAd.class.getSimpleName();

    private MPData mpData;

    private Context context;

    /**
     * Shared by every instance. Views are weak keys, so collected views drop out, and the values
     * are weak references, so the map never keeps an ad alive.
     */
    private static WeakHashMap<View, WeakReference<MopubNativeAd>> registeredViews = new WeakHashMap<View, WeakReference<MopubNativeAd>>();

    private AdEventListener adListener;

    private TouchTracker clickListener;


    /**
     * Holds exactly the views that were given listeners, so clearClickListeners detaches those
     * views and no others.
     */
    private List<View> clickableViews;

    /**
     * The root view passed at registration, or null while unregistered. onTouch measures geometry
     * against this view rather than the touched child.
     */
    private View registeredView;

    /**
     * When set, onTouch forwards every event to it, and its return value decides whether the event
     * is consumed.
     */
    private View.OnTouchListener touchListener;

    /**
     * Created lazily on the first click that happens with this ad.
     */
    private ClickStats clickStats;

    public MopubNativeAd(Context context, MPData mpData) {
        this.mpData = mpData;
        this.context = context;
        clickableViews = new ArrayList<View>();
    }

    @Override
    public void setAdListener(AdEventListener eventListener) {
        this.adListener = eventListener;
    }

    private boolean hasData() {
        return mpData != null;
    }

    /**
     * Removes both the click and the touch listener, then empties the list so that a later
     * registration starts fresh.
     */
    private void clearClickListeners() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
        clickableViews.clear();
    }

    /**
     * 触摸事件跟踪器
     */
    class TouchTracker implements View.OnClickListener, View.OnTouchListener {

        //触摸点在控件坐标系中的坐标
        private int touchX, touchY;

        //触点落在控件上时的可见宽度和可见高度
        private int visibleWidth, visibleHeight;

        //触点落下时,控件的宽度和高度
        private int viewWidth, viewHeight;

        //控件在窗口中的坐标
        private float viewX, viewY;

        //是否有触摸数据
        private boolean hasTouchData;

        /**
         * The listener is notified even when there is no data; reporting and the click task need
         * mpData.
         */
        @Override
        public void onClick(View v) {

            if (adListener != null) {
                adListener.onAdClicked();
            }
            // hasTouchData stays false when no ACTION_DOWN reached onTouch, for example when a
            // parent intercepted the gesture.
            if (!hasTouchData) {
                Logger2.e(TAG, "No touch data recorded,please ensure touch events reach the ad View by returing false if you intercept the event.");
            }
            if (clickStats == null) {
                clickStats = new ClickStats(context);
            }


            if (hasData()) {
                if (Logger2.isDebugEnabled()) {
                    Logger2.d(TAG, "Mopub 上报点击数据");
                }
                clickStats.reportClick(new AdEvent(mpData));
                TaskExecutor.getInstance().execute(new ClickTask(context, mpData));
            }
        }


        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            // Action 0 is ACTION_DOWN, so geometry is captured once at the start of each press,
            // and only while a root view is registered.
            if (event.getAction() == 0 && registeredView != null) {
                viewWidth = registeredView.getWidth();
                viewHeight = registeredView.getHeight();
                int[] location = new int[2];
                registeredView.getLocationInWindow(location);
                viewX = location[0];
                viewY = location[1];

                Rect rect = new Rect();
                registeredView.getGlobalVisibleRect(rect);
                visibleWidth = rect.width();
                visibleHeight = rect.height();

                int offsetLocation[] = new int[2];
                v.getLocationInWindow(offsetLocation);

                // Converts the touch from the touched child's coordinates to the root's
                // coordinates. For example, a child at window x 120, a root at 100 and an event x
                // of 15 give touchX 35.
                touchX = (int) event.getX() + offsetLocation[0] - location[0];
                touchY = offsetLocation[1] + (int) event.getY() - location[1];
                hasTouchData = true;
            }

            // Returns false unless the forwarded listener consumes the event, so the view's normal
            // handling, including onClick, still runs.
            if (touchListener != null) {
                consumed = touchListener.onTouch(v, event);
            }
            return consumed;
        }
    }

    /**
     * Every descendant of the view becomes clickable, the view itself included.
     */
    @Override
    public void registerViewForInteraction(View view) {
        ArrayList<View> clickableViews = new ArrayList<View>();
        collectClickableViews(clickableViews, view);
        registerViewForInteraction(view, clickableViews);
    }

    /**
     * Depth-first and pre-order: a parent is added before its children.
     */
    private void collectClickableViews(List<View> clickableViews, View v) {
        clickableViews.add(v);

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int size = vg.getChildCount();
            for (int i = 0; i < size; i++) {
                collectClickableViews(clickableViews, vg.getChildAt(i));
            }

        }

    }

    /**
     * A null view or an empty list throws, while missing data is only logged and registration
     * continues.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        if (view == null) {
            throw new IllegalArgumentException("Must provide a view");
        }

        if (clickableViews == null || clickableViews.size() == 0) {
            throw new IllegalArgumentException("Invalid set of clickable views");
        }
        if (!hasData()) {
            Logger2.e(TAG, "Ad not loaded");
        }

        // Releases this ad's previous view before binding the new one.
        if (this.registeredView != null) {
            Logger2.w(TAG, "Native Ad was already registered with a View, Auto unregistering and proceeding");
            unregisterView();
        }

        // Whichever live ad owns this view, possibly another instance, is unregistered so that its
        // listeners are removed first.
        if (registeredViews.containsKey(view) && registeredViews.get(view).get() != null) {
            registeredViews.get(view).get().unregisterView();
        }

        // A new tracker per registration keeps touch data from an earlier view from carrying over.
        clickListener = new TouchTracker();
        this.registeredView = view;
        for (View clickale : clickableViews) {
            attachClickListener(clickale);
        }
        // Show and impression are reported on every registration, so registering again reports
        // again.
        registeredViews.put(view, new WeakReference<MopubNativeAd>(this));
        if (Logger2.isDebugEnabled()) {
            Logger2.d(TAG, "Mopub 上报展示数据");
        }
        AdReporter.reportShow(context, new AdEvent(mpData));
        TaskExecutor.getInstance().execute(new ImpressionTask(context, mpData));
    }

    /**
     * Writes to the instance list, not the method parameter, so clearClickListeners can find the
     * view later.
     */
    private void attachClickListener(View view) {
        this.clickableViews.add(view);
        view.setOnClickListener(clickListener);
        view.setOnTouchListener(clickListener);
    }


    /**
     * Does nothing when no view is registered. It throws if the map entry is missing or belongs to
     * another ad.
     */
    @Override
    public void unregisterView() {
        if (this.registeredView != null) {
            if (registeredViews.containsKey(this.registeredView) && registeredViews.get(this.registeredView).get() == this) {
                registeredViews.remove(this.registeredView);
                clearClickListeners();
                registeredView = null;
            } else {
                throw new IllegalArgumentException("View not regitered with this NativeAd");
            }
        }

    }

    /**
     * Unlike unregisterView, removes the map entry without checking ownership and never throws.
     */
    @Override
    public void destroy() {
        clearClickListeners();
        if (this.registeredView != null) {
            registeredViews.remove(this.registeredView);
            registeredView = null;
        }
    }

    @Override
    public String getAdIconUrl() {
        return !hasData() ? null : mpData.iconUrl;
    }

    @Override
    public String getAdImageUrl() {
        return !hasData() ? null : mpData.imageUrl;
    }

    @Override
    public String getAdCallToAction() {
        return !hasData() ? null : mpData.callToAction;
    }

    @Override
    public String getAdBody() {
        return !hasData() ? null : mpData.body;
    }

    @Override
    public String getAdTitle() {
        return !hasData() ? null : mpData.title;
    }

    @Override
    public int getAdType() {
        return 5;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public Object getAdObject() {
        // The raw MPData, which may be null.
        return mpData;
    }
}

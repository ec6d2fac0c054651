/*
 * Lets the user reorder rows of a list backed by ProductListAdapter by pressing a row's handle and
 * dragging a floating bitmap copy of that row. onInterceptTouchEvent starts a drag on ACTION_DOWN:
 * it snapshots the row, marks it as held in the adapter and adds the snapshot as an overlay
 * window. onTouchEvent then sends each move to onDragMove, which moves the overlay and
 * auto-scrolls, and to animateNeighbors, which moves the item in the adapter and slides the rows
 * it passes. Up or cancel calls stopDrag and then onDragDrop. The adapter, the overlay and the
 * fields dragPosition, emptyPosition and startPosition are shared across these steps.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import cn.garrilix.lib.logging.Logger2;

import com.baidu.photowonder.R;

/**
 * @brief 可拖动排序列表的实现 :
 * interceptTouchEvent 管理事务的分发，当手指按下某一列表项的拖动把手时，
 * 则开始拖动动作，将UI调整至拖动状态；
 * 若当前处于拖动状态，则由onTouchEvent处理touch事件;
 * 此可拖动列表工作流：某个位置开始拖动--移动中--在某位置抬起手指---对拖动结束后的UI状态进行重置。
 */
public class DragListView extends ListView {

    public DragListView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        // Renders the list in a hardware layer on API 11 and later, where setLayerType exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initWindowManager();
    }

    private boolean locked;
    //拖动的位置
    private int dragPosition;
    /**
     * Distance from the top of the touched row down to the finger, so the overlay keeps the same
     * grip point while it follows the finger.
     */
    private int touchOffsetY;
    private int rawYOffset; // rawY与Y的偏移量
    private WindowManager windowManager;//窗口管理者
    //将要在窗口管理者上显示的ImageView
    private ImageView dragImageView;
    //正在被拖拽的view
    private ViewGroup draggedItemView = null;
    /**
     * 拖动 列表的时候，列表应该滚动的速度
     */
    private int scrollSpeed;
    //要执行动画的列表项位置
    private int target;
    //拖动的初始位置
    private int startPosition;
    //是否处于拖动模式
    private boolean inDragMode = false;
    private int lastFirstVisiblePosition;
    private WindowManager.LayoutParams dragLayoutParams;
    private boolean isAnimating = false;//是否有动画正在执行
    private int itemSpacing = 0;//相邻列表项的间距
    /**
     * -1 means no direction yet, 0 means the item last moved to a higher position, and 1 means it
     * last moved to a lower one; stopDrag sets it back to -1.
     */
    private int moveDirection = -1;//移动方向
    private boolean spacingComputed = false;
    /**
     * Position the dragged item currently occupies in the adapter; it starts at the pressed row
     * and changes by one for each step in animateNeighbors.
     */
    private int emptyPosition;//空位置
    private final int dragBackgroundColor = Color.parseColor("#f5f5f5");//拖动背景颜色
    private int pendingPositionDown;
    private int pendingPositionUp;
    private DragDataChangedListener dragDataListener = null;//拖动事件监听者

    // 通过Handler处理拖动移动（0x1002）与手指抬起（0x1001）消息。
    Handler mHandler = new Handler() {
        // 0x1001 runs the same stopDrag then onDragDrop sequence as ACTION_UP, and 0x1002 moves
        // the overlay like ACTION_MOVE but does not shift neighbors; arg1 carries the y
        // coordinate.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x1001:
                    stopDrag();
                    onDragDrop(msg.arg1);
                    break;
                case 0x1002:
                    onDragMove(msg.arg1);
                    break;
            }
        }
    };

    private boolean forward = true;
    private boolean scrollEnabled = true;//是否滚动
    private boolean isScrolling = false;
    private int topScrollZone;
    private int bottomScrollZone;
    private int touchSlop;

    /**
     * 传入true时锁定列表，不响应拖动
     */
    public void setLock(boolean lock) {
        this.locked = lock;
    }

    /**
     * 初始化窗口管理者
     */
    private void initWindowManager() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Caches the auto-scroll zones and the row pitch once, on the first valid press, since nothing
     * in this class clears spacingComputed. Example: a list 900 px tall gets zones at 300 and 600.
     */
    private void getSpacing() {
        spacingComputed = true;

        //缓存自动滚动的上下边界
        topScrollZone = this.getHeight() / 3;
        bottomScrollZone = this.getHeight() * 2 / 3;

        int[] firstPosition = new int[2];
        int[] secondPosition = new int[2];

        /**
         * 得到前两个列表项的当前位置
         */
        ViewGroup firstView = (ViewGroup) this.getChildAt(0);
        ViewGroup secondView = (ViewGroup) this.getChildAt(1);
        if (firstView != null) {
            // x = firstPosition[0],  y = firstPosition[1]
            firstView.getLocationOnScreen(firstPosition);
            if (secondView != null) {
                // The pitch comes from the screen positions of the first two children, so it
                // includes any divider. With fewer than two children it stays 0, and neighbor
                // animations then move rows by 0 px.
                secondView.getLocationOnScreen(secondPosition);
                //itemSpacing就是表示第一个元素与第二个元素Y轴之间距离。
                itemSpacing = Math.abs(secondPosition[1] - firstPosition[1]);
            }
        }
    }

    /**
     * 响应按下手指事件。
     * 1.判断touch位置的有效性； 2.记录拖动状态并做好相应的数据初始化工作；
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A drag can start only on a fresh press while the list is unlocked, not already dragging
        // and with no animation flagged.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !locked
                && !inDragMode && !isAnimating) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            int itemPosition = pointToPosition(x, y);//根据屏幕位置来确定拖动的项的位置
            //三个位置都记为按下的位置
            dragPosition = itemPosition;
            startPosition = itemPosition;
            emptyPosition = itemPosition;
            //如果手指按下的不是有效对象，则交由父类处理
            if (dragPosition == INVALID_POSITION) {
                return super.onInterceptTouchEvent(event);
            }
            //如果间距没有赋值得话，则重新赋值
            if (!spacingComputed) {
                getSpacing();
            }
            //获取当前拖动的View
            ViewGroup dragItemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
            //获取列表的Adapter
            final ProductListAdapter adapter = (ProductListAdapter) getAdapter();
            // rawYOffset converts list-local y to screen y, which the overlay window needs.
            // Example: a finger at y 250 on a row whose top is 220, with rawY 400, gives
            // touchOffsetY 30 and rawYOffset 150, so the overlay top goes to 250 - 30 + 150 = 370
            // on screen.
            touchOffsetY = y - dragItemView.getTop();
            rawYOffset = (int) (event.getRawY() - y);
            //获取拖动把手
            View dragHandle = dragItemView.findViewById(R.id.jl);
            //只有按在拖动把手附近时才进入拖动。
            if (dragHandle != null && x > dragHandle.getLeft() - 20) {
                //记录拖动项，并设置拖动参数。
                draggedItemView = dragItemView;
                // Reached only when the row has a view with id jl and the press lies to the right
                // of a point 20 px before that view's left edge. The old cache is dropped, and
                // getDrawingCache builds a new one after the background color is set, so the
                // snapshot shows the drag color.
                dragItemView.destroyDrawingCache();
                dragItemView.setDrawingCacheEnabled(true);
                //设置拖动背景色
                dragItemView.setBackgroundColor(dragBackgroundColor);
                Bitmap bm = Bitmap.createBitmap(dragItemView.getDrawingCache(true));
                //隐藏Adapter中被拖动的项
                lockAdapter();
                // Marks startPosition as held, with hold visibility off, then refreshes the
                // adapter; finishDrag undoes both.
                adapter.setHoldPosition(startPosition);
                adapter.notifyDataSetChanged();
                //创建拖动块
                createDragView(bm, y);
                //设定拖动状态
                inDragMode = true;
                adapter.resetMoved();
            }
            // Returns false whether or not a drag began, which leaves the press to normal
            // dispatch; onTouchEvent takes over the drag as soon as dragImageView is set.
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    public Animation getScaleAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0f, 0f, 0f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    private void lockAdapter() {
        ProductListAdapter productListAdapter = (ProductListAdapter) getAdapter();
        productListAdapter.setHoldVisible(false);
    }

    /**
     * 响应手指移动、落下 动作
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only an active drag (overlay present, valid position, list unlocked) consumes the event;
        // otherwise normal list handling applies.
        if (dragImageView != null && dragPosition != INVALID_POSITION && !locked) {
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                /**
                 * 手指松开事件
                 */
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // stopDrag runs first, so the overlay is removed and the adapter commits its
                    // moves before finishDrag refreshes the list and the listener hears of the
                    // finish.
                    stopDrag();
                    onDragDrop(y);
                    break;
                /**
                 * 手指移动事件
                 */
                case MotionEvent.ACTION_MOVE:
                    // The overlay follows the finger first; then the item is moved and the
                    // neighbors are animated for the row now under y.
                    onDragMove(y);
                    animateNeighbors(y);
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 交换信息数据
     */
    private void swapItems(int fromPosition, int toPosition) {
        ProductListAdapter adapter = (ProductListAdapter) getAdapter();
        // Moves nothing when both positions match.
        if (fromPosition != toPosition) {
            adapter.moveItem(fromPosition, toPosition);
            Logger2.i("DragListView", "onChange");
        }
    }

    /**
     * 处理拖动变化的视图交换
     */
    private void animateNeighbors(int y) {
        ProductListAdapter adapter = (ProductListAdapter) getAdapter();
        // x is 0 because only the row under y matters. The method returns early when y is off
        // every row or still over the item's own slot, so repeated moves within one row do
        // nothing.
        int position = pointToPosition(0, y);
        if (position == INVALID_POSITION || position == emptyPosition) return;
        lastFirstVisiblePosition = getFirstVisiblePosition();
        dragPosition = position;
        // The adapter move happens once for the whole jump; the loop below only animates the rows
        // that were passed, one per step.
        swapItems(emptyPosition, dragPosition);
        int distance = position - emptyPosition;
        int diff = Math.abs(distance);

        // Example: with startPosition 3, a move to row 5 runs two down steps, sliding rows 4 and 5
        // up by itemSpacing and leaving emptyPosition at 5. Moving back to row 4 then flips
        // forward to false, so row 5 animates back from its shifted place and emptyPosition
        // returns to 4.
        for (int i = 1; i <= diff; ++i) {
            int itemOffset = 0;
            //Moves a neighbor down
            if (distance > 0) {
                if (moveDirection == -1) {
                    moveDirection = 0;
                    forward = true;//forward == true means animate down
                }

                if (moveDirection == 1) {
                    pendingPositionDown = position;
                    moveDirection = 0;
                    forward = !forward;//true if previous was false
                }

                if (forward) {
                    target = emptyPosition + 1;
                } else {
                    // When the finger is already past startPosition in this direction, the next
                    // row is targeted and forward flips back to true; otherwise the row at
                    // emptyPosition itself is animated back.
                    if (startPosition < position) {
                        target = emptyPosition + 1;
                        forward = !forward;
                    } else {
                        target = emptyPosition;
                    }
                }
                itemOffset = -itemSpacing;
                emptyPosition += 1;
            } else {//Moves a neighbor up
                if (moveDirection == -1) {
                    moveDirection = 1;
                    forward = true;//forward == true means animate up
                }

                if (moveDirection == 0) {
                    pendingPositionUp = position;
                    moveDirection = 1;
                    forward = !forward;//true if previous was false
                }

                if (forward) {
                    target = emptyPosition - 1;
                } else {
                    if (startPosition > position) {
                        target = emptyPosition - 1;
                        forward = !forward;
                    } else {
                        target = emptyPosition;
                    }
                }
                itemOffset = itemSpacing;
                emptyPosition -= 1;
            }
            Logger2.i("DragListView", "getFirstVisiblePosition() = " + getFirstVisiblePosition());
            Logger2.i("DragListView", "getLastVisiblePosition() = " + getLastVisiblePosition());
            // Set the height of the empty list item in the adapter
            adapter.setHeight(itemSpacing);
            adapter.setMoveDirection(moveDirection);
            // fillAfter keeps each shifted row displaced after its 200 ms animation; the reverse
            // animation starts from the opposite offset and ends at 0, which undoes an earlier
            // shift.
            Animation animation = forward ? createMoveAnimation(0, itemOffset) : createReverseMoveAnimation(0, -itemOffset);
            // target becomes a child index by subtracting the first visible position, so that row
            // has to be on screen.
            ViewGroup targetView = (ViewGroup) getChildAt(target - getFirstVisiblePosition());
            targetView.startAnimation(animation);
        }
    }

    /**
     * 完成拖动事件
     */
    private void finishDrag(int endPosition, int y) {
        // Clears the hold position to -1 and restores hold visibility, then refreshes, so the
        // dragged row shows again in its new place.
        ProductListAdapter adapter = (ProductListAdapter) getAdapter();
        adapter.setHoldPosition(-1);
        adapter.setHoldVisible(true);
        adapter.notifyDataSetChanged();
    }
    /**
     * 创建拖动视图
     */
    private void createDragView(Bitmap bm, int y) {
        // The overlay uses top gravity with y in screen pixels. It is neither focusable nor
        // touchable, so touches keep reaching the list; it is laid out in screen coordinates and
        // starts at 0.8 alpha.
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP;
        dragLayoutParams.x = 0;
        dragLayoutParams.y = y - touchOffsetY + rawYOffset;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragLayoutParams.windowAnimations = 0;
        dragLayoutParams.alpha = 0.8f;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        windowManager.addView(iv, dragLayoutParams);
        dragImageView = iv;
    }

    /**
     * 执行拖动移动事件
     */
    public void onDragMove(int y) {
        // itemForPoint is the overlay's top in list coordinates. When it would be negative the
        // overlay stays where it is, but auto-scroll still runs.
        int itemForPoint = y - touchOffsetY;
        // 拖动影像未超出列表顶部时更新其位置
        if (dragImageView != null && itemForPoint >= 0) {
            // The overlay becomes fully opaque on the first move.
            dragLayoutParams.alpha = 1f;
            dragLayoutParams.y = y - touchOffsetY + rawYOffset;
            windowManager.updateViewLayout(dragImageView, dragLayoutParams);
        }

        // 自动滚动
        autoScroll(y);
    }

    /**
     * 自动滚动
     */
    public void autoScroll(int y) {
        // Example on a 900 px list with zones at 300 and 600: y 100 gives a speed of (300 - 100) /
        // 10 + 1 = 21, y 700 gives -(101 / 10) = -10, and y 450 gives 0.
        if (y < topScrollZone) {
            //自动往上滚
            scrollSpeed = (topScrollZone - y) / 10 + 1;
        } else if (y > bottomScrollZone) {
            //自动往下滚
            scrollSpeed = -((y - bottomScrollZone + 1) / 10);
        } else {
            isScrolling = false;
            scrollSpeed = 0;
        }

        // 执行滚动
        View v = getChildAt(dragPosition - getFirstVisiblePosition());
        // Scrolling works by pinning the dragged row at its current top plus scrollSpeed, so a
        // positive speed pushes it down and reveals rows above it.
        int pos = v.getTop();
        setSelectionFromTop(dragPosition, pos + scrollSpeed);

    }

    /**
     * Removes the overlay if there is one, resets the direction state to none, passes it to the
     * adapter and then calls commitMoved. It also works when there is no overlay, in which case it
     * skips removeView.
     */
    public void stopDrag() {
        inDragMode = false;
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
        forward = true;
        moveDirection = -1;
        ProductListAdapter adapter = (ProductListAdapter) getAdapter();
        adapter.setMoveDirection(moveDirection);
        adapter.commitMoved();
    }

    /**
     * Clears the hold through finishDrag and then notifies the listener, if one is set.
     */
    public void onDragDrop(int y) {
        finishDrag(0, y);
        if (dragDataListener != null) {
            dragDataListener.onDragFinished();
        }
    }


    /**
     * Translates from the view's own position to (xDirection, yDirection) pixels over 200 ms. The
     * second setInterpolator call replaces the first, so the accelerate interpolator is the one
     * that applies.
     */
    public Animation createMoveAnimation(int xDirection, int yDirection) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, xDirection, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, yDirection);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);//Needed otherwise the temporary translation animation wears off
        animation.setDuration(200);
        animation.setInterpolator(new AccelerateInterpolator(1.0f));
        return animation;
    }

    /**
     * Mirror of createMoveAnimation: it starts at the given offset and ends at the view's own
     * position.
     */
    public Animation createReverseMoveAnimation(int xDirection, int yDirection) {
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, xDirection, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, yDirection, Animation.RELATIVE_TO_SELF, 0f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);//Needed otherwise the temporary translation animation wears off
        animation.setDuration(200);
        animation.setInterpolator(new AccelerateInterpolator(1.0f));
        return animation;
    }

    public void setDragDataChangedListener(DragDataChangedListener listener) {
        this.dragDataListener = listener;
    }

    /**
     * Called after a drop, once the adapter has committed its moves and refreshed.
     */
    public interface DragDataChangedListener {
        public abstract void onDragFinished();

    }

}

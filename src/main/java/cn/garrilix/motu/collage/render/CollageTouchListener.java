/*
 * Turns touch events on the collage editor into selecting, dragging, swapping, scaling and
 * rotating cells. onTouch loads each MotionEvent into a MultiTouchEvent tracker and dispatches by
 * pointer count. One pointer goes to handleSingleTouch, which handles down, move (via handleDrag)
 * and up; two pointers go to handlePinch; other counts are ignored. The flags pressed, pinching,
 * dragging and moved, together with activeIndex, carry state between events, so a gesture depends
 * on its DOWN arriving before its MOVE and UP. Results are applied through editor calls and
 * through the renderer's setScale and onCellUpdate.
 */
package cn.garrilix.motu.collage.render;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.MultiTouchEvent;
import cn.garrilix.lib.MultiTouchEventImpl;
import cn.garrilix.lib.TouchMath;

/**
 * CollageTouchListener.java
 * 任务编辑中用于处理用户的触屏事件，包括拖动、缩放
 */
public class CollageTouchListener implements View.OnLongClickListener, View.OnTouchListener {

    // 任务编辑视图
    private CollageEditor editor;

    // 任务Renderer
    private CollageRenderer2 renderer;

    // 多点触控处理程序
    private MultiTouchEvent motionTracker = new MultiTouchEventImpl();

    // 按下事件标志位
    private boolean pressed = false;
    // 缩放事件标志位
    private boolean pinching = false;
    // 拖动事件标志位
    private boolean dragging = false;
    // 移动标志
    private boolean moved = false;

    // 初始缩放比例
    private double startScale = 0.0d;

    // 图片对角线长度，用于把双指间距的变化换算为缩放比例
    private double startSpan = 0.0d;
    // 最新的双指角度
    private double dist;
    // 上一次的双指角度
    private double lastDistance;
    // 按下时的双指间距
    private double lastAngle;

    // 最后一次触屏时处理的一个触点的位置，用在缩放和拖动事件中
    private Point lastPoint = new Point();
    // 按下时落点
    private Point downPoint = new Point();

    // 触点所在的图片编号，-1为没有选中任何图片，-2为模板图层，其它表示图片的编号
    private int activeIndex = -1;

    //按下时刻
    private long startTime = 0;

    // 是否支持拖动
    private boolean dragEnabled = true;

    /**
     * 构造函数
     * @param editor CollageEditor，任务编辑视图
     */
    public CollageTouchListener(CollageEditor editor) {
        // Pinch handling reads scales and cell sizes from this reference, not from the editor, so
        // it stays tied to this renderer or to one given through setRenderer.
        this.renderer = editor.getRenderer();
        this.editor = editor;
    }

    /**
     * 设置Renderer
     * @param renderer CollageRenderer2
     */
    public void setRenderer(final CollageRenderer2 renderer) {
        this.renderer = renderer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // setNeedConfirm(true) is called on every event, including a tap that changes nothing.
        editor.setNeedConfirm(true);
        motionTracker.setEvent(motionEvent);
        dispatchTouch(motionTracker);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    /**
     * 根据触屏点数分别调用单点触控和多点触控的方法，目前只处理了单点和双点的情况
     * @param touchs MultiTouchEvent，多点触控管理
     */
    private void dispatchTouch(MultiTouchEvent touchs) {
        if (touchs.getPointerCount() == 1) {
            // 处理单点触控
            handleSingleTouch(touchs);
        } else if (touchs.getPointerCount() == 2) {
            handlePinch(touchs);
        }
    }

    /**
     * 处理单点触控事件：按下时记录位置并选中图片，移动时处理拖动，抬起时处理点击或交换图片
     * @param touchs MultiTouchEvent，多点触控管理
     */
    private void handleSingleTouch(MultiTouchEvent touchs) {
        if (touchs.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            pinching = false;
            moved = false;
            lastPoint.x = (int) touchs.getX();
            lastPoint.y = (int) touchs.getY();
            downPoint.x = (int) touchs.getX();
            downPoint.y = (int) touchs.getY();

            // When the renderer is ready, cell hits come first and item hits are the fallback for
            // -1; otherwise only items are tested.
            if (editor.isRendererReady()) {
                activeIndex = editor.hitCell(touchs.getX(), touchs.getY());
                if (activeIndex == -1) {
                    activeIndex = editor.hitItem(touchs.getX(), touchs.getY());
                }
            } else {
                activeIndex = editor.hitItem(touchs.getX(), touchs.getY());
            }
            // Every index except -2, including -1, is passed to selectItem; -2 gets a template
            // press with integer coordinates instead.
            if (activeIndex != -2) {
                editor.selectItem(activeIndex);
            } else if (activeIndex == -2) {
                editor.onTemplatePress(activeIndex, (int) touchs.getX(), (int) touchs.getY());
            }
            editor.onTouchDown();
            // This start time feeds the 150 ms tap window checked on ACTION_UP.
            startTime = System.currentTimeMillis();
        } else if (touchs.getAction() == MotionEvent.ACTION_MOVE && pressed && dragEnabled) {
           handleDrag();
        } else if (touchs.getAction() == MotionEvent.ACTION_UP) {
            long currTime = System.currentTimeMillis();
            // A click needs pressed and no swap drag, plus either no move beyond 20 pixels or a
            // press shorter than 150 ms; for example, a 50-pixel flick lasting 100 ms still counts
            // as a click.
            if (!moved || (currTime - startTime < 150)) {
                if (!dragging && pressed) {
                    // Raw screen coordinates are passed here, unlike the view coordinates used for
                    // hit testing.
                    editor.onItemClick(activeIndex, (int) touchs.getRawX(), (int) touchs.getRawY());
                }
            }
            pressed = false;
            pinching = false;
            if (dragging) {
                // The dragged item swaps with whatever hitItem returns under the finger, including
                // -1 or -2.
                int swapIndex = editor.hitItem(touchs.getX(), touchs.getY());
                editor.swapItems(activeIndex, swapIndex);
            }
            // The flags are cleared only after the swap check, which still needed dragging.
            dragging = false;
            moved = false;
        }
    }

    /**
     * 处理拖动事件
     */
    private void handleDrag() {
        // This local pressed hides the field and holds the index of the item under the finger.
        int pressed = editor.hitItem(motionTracker.getX(), motionTracker.getY());
        // A swap drag starts once the finger leaves the active item, for any activeIndex except -2
        // and only while the renderer is not ready; it stays on until UP or a pinch.
        if (pressed != activeIndex && activeIndex != -2 && !editor.isRendererReady()) {
            dragging = true;
        }
        if (dragging) {
            editor.beginDrag();
            // The offsets are measured from lastPoint, the previous MOVE position, so each call
            // moves by the step since the last event, not the total since DOWN.
            editor.moveItemTo(activeIndex, pressed,
                    (int) (motionTracker.getX() - lastPoint.x),
                    (int) (motionTracker.getY() - lastPoint.y));
        } else {
            if (activeIndex != -2) {
                editor.moveItem(activeIndex,
                        (int) (motionTracker.getX() - lastPoint.x),
                        (int) (motionTracker.getY() - lastPoint.y));
            } else if (activeIndex == -2) {
                // The template gets absolute coordinates, not an offset.
                editor.moveTemplate(activeIndex, (int) motionTracker.getX(), (int) motionTracker.getY());
            }
        }
        lastPoint.x = (int) motionTracker.getX();
        lastPoint.y = (int) motionTracker.getY();

        //判断是否有移动发生
        if (!moved) {
            // lastPoint already holds the current position here; once the finger is past 20
            // pixels, moved stays true until UP.
            double distance = TouchMath.distance(lastPoint.x, lastPoint.y, downPoint.x, downPoint.y);
            if (distance > 20) {
                moved = true;
            }
        }
    }

    /**
     * 处理双指事件：按下时记录初始参数，移动时按双指间距缩放、按双指角度旋转
     * @param touchs MultiTouchEvent，多点触控管理
     */
    private void handlePinch(MultiTouchEvent touchs) {
        int nAction = touchs.getAction();
        // 当前双指间距
        double curAngle = TouchMath.pointerSpan(touchs);

        // 停止交换图片
        if (dragging) {
            // A second finger ends a swap drag by sending swapItems with -1 before the pinch is
            // handled.
            dragging = false;
            editor.swapItems(activeIndex, -1);
        }

        // 两指按下
        if (nAction == MotionEvent.ACTION_DOWN) {
            // Only a hit on an item with index 0 or more starts a pinch; the reference values are
            // stored with lastAngle holding the pointer span and lastDistance holding the pointer
            // angle.
            activeIndex = editor.hitItem(touchs.getX(), touchs.getY());
            if (activeIndex >= 0) {
                pressed = false;
                pinching = true;
                lastAngle = curAngle;
                startScale = renderer.scales[activeIndex];
                startSpan = TouchMath.distance(0, 0, renderer.cellWidths[activeIndex], renderer.cellHeights[activeIndex]);
                lastDistance = TouchMath.pointerAngle(touchs);
            }
        } else if (nAction == MotionEvent.ACTION_MOVE && pinching) {
            // 两指移动
            if (activeIndex != -1) {
                // The scale is absolute from the pinch start; for example, startScale 1.0, a span
                // grown by 250 and startSpan 500 give 1.5.
                float p = (float) (startScale + (curAngle - lastAngle) / startSpan);
                // Rotation, by contrast, is incremental: each MOVE passes onCellUpdate the angle
                // change since the previous MOVE.
                renderer.setScale(activeIndex, p);

                //记录手指的角度
                dist = TouchMath.pointerAngle(touchs);
                //旋转画框
                renderer.onCellUpdate(activeIndex, dist - lastDistance);
                //记录最新值
                lastDistance = dist;

                // Called with a zero offset after the renderer's scale and weight have changed.
                editor.moveItem(activeIndex, 0, 0);
            }
        } else if (nAction == MotionEvent.ACTION_UP) {
            // dragging was already cleared at the top of this method.
            pressed = false;
            pinching = false;
            moved = false;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * 设置是否支持拖动
     * @param dragEnabled 是否接受拖拉事件
     */
    public void setDragEnabled(boolean dragEnabled) {
        // When this is false, MOVE events are ignored, so no dragging or moved detection happens,
        // while taps and pinches still work.
        this.dragEnabled = dragEnabled;
    }
}

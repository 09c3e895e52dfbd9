/*
 * A horizontal pager ViewGroup. Children are measured with the parent's own specs and laid side by
 * side, and the view scrolls in whole pages of its own width. onInterceptTouchEvent claims a
 * gesture once horizontal movement passes the touch slop or a snap is still running. onTouchEvent
 * then drags with scrollBy and, on release, uses a VelocityTracker to fling one page left or right
 * or to snap to the nearest page. snapToScreen starts the Scroller and records currentScreen, and
 * computeScroll applies the animation frame by frame. onMeasure jumps straight to currentScreen,
 * so a re-measure keeps the current page.
 */
package com.calderio.tax.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {
    Scroller scroller;
    /**
     * Page shown first; the constructor copies it into currentScreen.
     */
    int defaultScreen = 0;
    /**
     * Page targeted by the last snap; set when the animation starts, not when it ends.
     */
    int currentScreen;
    /**
     * Whether the current gesture has been claimed as a horizontal drag.
     */
    int touchState = TOUCH_STATE_REST;
    static final int TOUCH_STATE_REST = 0;
    static final int TOUCH_STATE_SCROLLING = 1;
    float lastX;
    float lastY;
    VelocityTracker velocityTracker; // computing velocity
    int touchSlop; //滑动距离
    int touchMode = TOUCH_MODE_REST;
    SnapLeftListener snapLeftListener;
    SnapRightListener snapRightListener;

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        currentScreen = defaultScreen;
        // 获取最小滑动距离
        touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
    }

    /**
     * Clamps the target to the child range (0 when there are no children) and scrolls to target
     * times width, taking twice the distance in ms. Example: width 480, scrollX 300, target 1
     * gives delta 180 over 360 ms. If the view is already at the target, neither a scroll nor a
     * currentScreen update happens.
     */
    private void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        if (getScrollX() != (whichScreen * getWidth())) {
            final int delta = whichScreen * getWidth() - getScrollX();
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            currentScreen = whichScreen;
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Moves to the scroller's current position each frame until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // intercept once a horizontal drag exceeds the touch slop or a scroll is running
        Log.e("ScrollLayout", "onInterceptTouchEvent-slop:" + touchSlop);
        final int action = ev.getAction();
        // Once a drag is claimed, later moves are intercepted without checking again.
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // A down during an unfinished snap is intercepted at once, so the user can catch
                // the moving page.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX is not updated on moves here, so this is the total horizontal distance
                // from the down point.
                final int xDiff = (int) Math.abs(lastX - x);
                if (xDiff > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_REST;
                break;
        }
        return (touchState != TOUCH_STATE_REST);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Visible children are placed left to right at their measured widths from top 0. GONE
        // children take no space, so later pages shift left.
        int childLeft = 0;
        //得到所有视图
        final int childCount = getChildCount();
        //遍历所有的子View
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            // 当 View 状态不为 GONE 时
            if (childView.getVisibility() != View.GONE) {

                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0,
                        childLeft + childWidth, childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // 获得ScrollView的测量模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // 通知所有的子控件进行测量（自测量、后布局）
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child receives the parent's own specs, so every page is measured at the
            // layout's width.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // 设置本次滚动的位置
        System.out.println("moving to screen "+currentScreen);
        // Jumps to the current page without animation; for example, page 2 at width 480 scrolls to
        // x 960.
        scrollTo(currentScreen * width, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created lazily and recycled at ACTION_UP or ACTION_CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event); //将事件添加到类中
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Log.e("ScrollLayout", "event down!");
                // Touching stops an in-flight snap so the page stays under the finger.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = x;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // A finger moving right gives a negative deltaX, scrolling toward earlier pages.
                int deltaX = (int) (lastX - x);
                lastX = x;
                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
                Log.e("ScrollLayout", "event : up");
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per second. Above 600 goes back one page and below -600 goes
                // forward one page, each only if that page exists.
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                Log.e("ScrollLayout", "velocityX:" + velocityX);
                if (velocityX > 600 && currentScreen > 0) {
                    Log.e("ScrollLayout", "snap left");
                    // Fling enough to move left
                    if (snapLeftListener != null) {
                        SnapLeftListener listener = snapLeftListener;
                    }
                    System.out.println("mCurScreen=" + (currentScreen - 1));
                    snapToScreen(currentScreen - 1);
                } else if (velocityX < -600 && currentScreen < getChildCount() - 1) {
                    // Fling enough to move right
                    Log.e("ScrollLayout", "snap right");
                    if (snapLeftListener != null) {
                        SnapLeftListener listener = snapLeftListener;
                    }

                    if (snapRightListener != null) {
                        SnapRightListener listener = snapRightListener;
                    }
                    snapToScreen(currentScreen + 1);
                } else {
                    //根据位移中心判断
                    int viewWidth = this.getWidth();
                    // Otherwise snaps to the page whose centre is nearest. Example: width 480 and
                    // scrollX 250 give (250 + 240) / 480 = 1.
                    snapToScreen((this.getScrollX() + (viewWidth / 2)) / viewWidth);
                }
                // Recycling and clearing the tracker makes the next gesture obtain a fresh one.
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                touchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel snaps to the nearest page without considering velocity.
                snapToScreen((this.getScrollX() + (this.getWidth() / 2)) / this.getWidth());
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                touchState = TOUCH_STATE_REST;
                break;
        }

        // Returning true keeps this view receiving the rest of the gesture even when no child
        // handles it.
        return true;
    }

    static final int TOUCH_MODE_REST = 0;
}

/*
 * ViewPager that decides when to take touch events from its children. While a SwipeLockable
 * reports a lock, interception returns false at once. Otherwise each move adds the absolute x and
 * y steps since the down. For mostly horizontal gestures it declines interception inside a
 * vertical band set by topBound and bottomBound, or when paging is off. All remaining cases go to
 * ViewPager's own logic.
 */
package com.calderio.tax.ctrl;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ymViewPager extends ViewPager {
    
    public ymViewPager(Context context) {
        super(context);
    }

    public ymViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float lastX;
    private float lastY;
    private float totalDeltaX;
    private float totalDeltaY;

    /**
     * -1 leaves the band unset; both bounds must be positive for it to apply.
     */
    private float topBound = -1;
    private float bottomBound = -1;

    SwipeLockable swipeLock = null;
    private boolean pagingEnabled = true;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A locked swipe returns before the switch, so down positions are not recorded while
        // locked.
        if (swipeLock != null && swipeLock.isSwipeLocked()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaX = totalDeltaY = 0.0f;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                float deltaX = Math.abs(currentX - lastX);
                float deltaY = Math.abs(currentY - lastY);
                // Absolute steps are summed, so back-and-forth motion still counts; moves of 8 and
                // -5 px add 13.
                totalDeltaX += deltaX;
                totalDeltaY += deltaY;
                lastX = currentX;
                lastY = currentY;
                 if (totalDeltaX > totalDeltaY) {
                    int[] mapPoint = new int[2];
                    getLocationInWindow(mapPoint);
                    // The touch Y in window coordinates, compared against the band bounds.
                    float yInWindow = mapPoint[1] + lastY;

                    if ((topBound > 0 && bottomBound > 0) && 
                        (yInWindow > topBound && yInWindow < bottomBound)){
                            return false;
                    }
                    
                    if(!pagingEnabled) {
                        return false;
                    }
                    return super.onInterceptTouchEvent(event);
                }
        }
        // Downs, moves that are mostly vertical and all other actions fall through to ViewPager.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}

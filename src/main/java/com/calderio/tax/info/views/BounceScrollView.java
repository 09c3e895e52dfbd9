/*
 * ScrollView that, while its content is scrolled to the top or bottom, lets a drag shift the first
 * child by half the finger distance and, on release, animates it back to where it was. The child's
 * bounds are saved at the first edge drag and cleared on release, so a non-empty rectangle also
 * means the child is displaced. The pulling flag makes the first move of each gesture only record
 * its position.
 */
package com.calderio.tax.info.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {
	private float lastY;// 记录上次触点位置
	private boolean pulling = false;// 是否在下来中
	private View contentView;// 整个容器
	private Rect originalBounds = new Rect();// 记录原始布局

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the first child is tracked; with no child, contentView stays null and every touch gets
	 * plain ScrollView behavior.
	 */
	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (contentView == null) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			boolean needAnimation = !originalBounds.isEmpty();// 仅需要处理过，originalBounds不为空
			if (needAnimation) {
				// 回到原位动画
				TranslateAnimation ta = new TranslateAnimation(0, 0,
						contentView.getTop(), originalBounds.top);
				ta.setDuration(200);
				contentView.startAnimation(ta);

				// 回到初始布局
				contentView.layout(originalBounds.left, originalBounds.top,
						originalBounds.right, originalBounds.bottom);
				// Clearing the rectangle lets the next edge drag record fresh bounds instead of
				// reusing these.
				originalBounds.setEmpty();
			}
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			int deltaY = (int) (lastY - y);// 下来时变小，上拉时变大

			// After a release, pulling is false, so the first move measures nothing against a
			// stale lastY and only stores the new position.
			if (pulling == false)
				deltaY = 0;// 不是在处理中，就不用处理

			lastY = y;

			int height = contentView.getMeasuredHeight() - getHeight();
			int scrollY = getScrollY();
			boolean processAction = (scrollY == 0 || scrollY == height);// 滚到顶端或低端;对于较短布局来说,二者同时成立
			if (processAction) {
				// Example: a drag of 40 px downward gives deltaY of -40, so the child's top and
				// bottom both move 20 px down.
				if (originalBounds.isEmpty()) {
					// 记录原始布局
					originalBounds.set(contentView.getLeft(),
							contentView.getTop(), contentView.getRight(),
							contentView.getBottom());
				}

				// 按拉动距离的一半移动当前布局
				contentView.layout(contentView.getLeft(), contentView.getTop()
						- deltaY / 2, contentView.getRight(), contentView
						.getBottom() - deltaY / 2);
			}
			pulling = true;

		} // end switch
		return super.onTouchEvent(event);
	}

}

/*
 * ViewPager that, on every scroll frame, finds the two pages being crossed and sets their
 * rotation, scale, translation and visibility for the chosen PageTransition. The adapter must call
 * bindPage for each page object, because a page is found by matching bound objects to children
 * through isViewFromObject. Both pages are reset to neutral on each frame before the effect runs,
 * so changing the effect mid-scroll leaves no stale transform.
 */
package com.calderio.tax.info.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * Face pager that moves the two pages of a scroll by the chosen PageTransition. The adapter
 * reports each page object through bindPage.
 */
public class VFaceViewPager extends ViewPager {

	/** Colour of the outline OutlineContainer draws around a page. */
	public static int outlineColor = Color.WHITE;

	private PageTransition effect = PageTransition.Standard;
	/**
	 * Position to adapter page object; bindPage overwrites an entry and nothing removes one.
	 */
	private final HashMap<Integer, Object> pages = new HashMap<Integer, Object>();

	public VFaceViewPager(Context context) {
		super(context);
	}

	public VFaceViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(PageTransition effect) {
		this.effect = effect;
	}

	public void bindPage(Object obj, int position) {
		pages.put(Integer.valueOf(position), obj);
	}

	/**
	 * Returns null when no object is bound for the position, no adapter is set, or no child
	 * matches the object.
	 */
	private View findPage(int position) {
		Object obj = pages.get(Integer.valueOf(position));
		PagerAdapter adapter = getAdapter();
		if (obj == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	private static void resetPage(View page) {
		page.setTranslationX(0);
		page.setRotation(0);
		page.setRotationX(0);
		page.setRotationY(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setAlpha(1);
		page.setVisibility(VISIBLE);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		// position is the page on the left of the scroll and offset runs from 0 to 1 toward the
		// next page; either page may be missing.
		View left = findPage(position);
		View right = findPage(position + 1);
		if (left != null) {
			// Both pages are reset on every frame, so each effect computes its transform from
			// neutral values.
			resetPage(left);
		}
		if (right != null) {
			resetPage(right);
		}
		// At offset exactly 0 or 1 the pages stay reset, so a settled page shows untransformed.
		if (offset > 0 && offset < 1) {
			transform(left, right, offset, offsetPixels);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void transform(View left, View right, float offset, int offsetPixels) {
		int width = getWidth();
		switch (effect) {
		// Each page turns up to 30 degrees about its vertical axis; at offset 0.5 the left is at
		// 15 and the right at -15.
		case Tablet:
			if (left != null) {
				left.setRotationY(30 * offset);
			}
			if (right != null) {
				right.setRotationY(-30 * (1 - offset));
			}
			break;
		case CubeIn:
		case CubeOut:
			// The pivots sit on the shared edge, the left page's right edge and the right page's
			// left edge, so the pages turn like cube faces; CubeIn turns by +90 degrees and
			// CubeOut by -90.
			float angle = effect == PageTransition.CubeIn ? 90 : -90;
			if (left != null) {
				left.setPivotX(left.getMeasuredWidth());
				left.setPivotY(left.getMeasuredHeight() / 2f);
				left.setRotationY(angle * offset);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setPivotY(right.getMeasuredHeight() / 2f);
				right.setRotationY(-angle * (1 - offset));
			}
			break;
		case FlipVertical:
		case FlipHorizontal:
			// Both pages stay in place and turn over; only the half facing the viewer shows.
			boolean vertical = effect == PageTransition.FlipVertical;
			if (left != null) {
				// Translating by offsetPixels cancels the pager's scroll, so the left page stays
				// in place and only turns; the right page is pulled back a full width onto it.
				left.setTranslationX(offsetPixels);
				// The left page hides from the halfway point and the right one shows from it; at
				// offset 0.25 the left page is turned 45 degrees and the right is hidden.
				left.setVisibility(offset < 0.5f ? VISIBLE : INVISIBLE);
				if (vertical) {
					left.setRotationX(180 * offset);
				} else {
					left.setRotationY(-180 * offset);
				}
			}
			if (right != null) {
				right.setTranslationX(offsetPixels - width);
				right.setVisibility(offset >= 0.5f ? VISIBLE : INVISIBLE);
				if (vertical) {
					right.setRotationX(-180 * (1 - offset));
				} else {
					right.setRotationY(180 * (1 - offset));
				}
			}
			break;
		case Stack:
			// Only the incoming page is held over the left one and grows from half size while the
			// left page scrolls away; offset 0.2 gives scale 0.6.
			if (right != null) {
				right.setTranslationX(offsetPixels - width);
				right.setScaleX(0.5f + 0.5f * offset);
				right.setScaleY(0.5f + 0.5f * offset);
			}
			break;
		case ZoomIn:
		case ZoomOut:
			// ZoomIn grows the leaving page toward 1.5 and brings the new one down from 1.5;
			// ZoomOut uses 0.5, so at offset 0.5 both pages are at 0.75.
			float grow = effect == PageTransition.ZoomIn ? 0.5f : -0.5f;
			if (left != null) {
				left.setScaleX(1 + grow * offset);
				left.setScaleY(1 + grow * offset);
			}
			if (right != null) {
				right.setScaleX(1 + grow * (1 - offset));
				right.setScaleY(1 + grow * (1 - offset));
			}
			break;
		case RotateUp:
		case RotateDown:
			// RotateDown pivots at the bottom centre and RotateUp at the top centre, each turning
			// up to 15 degrees.
			float turn = effect == PageTransition.RotateDown ? 15 : -15;
			if (left != null) {
				left.setPivotX(left.getMeasuredWidth() / 2f);
				left.setPivotY(effect == PageTransition.RotateDown ? left.getMeasuredHeight() : 0);
				left.setRotation(turn * offset);
			}
			if (right != null) {
				right.setPivotX(right.getMeasuredWidth() / 2f);
				right.setPivotY(effect == PageTransition.RotateDown ? right.getMeasuredHeight() : 0);
				right.setRotation(-turn * (1 - offset));
			}
			break;
		case Accordion:
			// The left page folds toward its right edge while the right page unfolds from its left
			// edge; offset 0.3 gives widths of 0.7 and 0.3.
			if (left != null) {
				left.setPivotX(left.getMeasuredWidth());
				left.setScaleX(1 - offset);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setScaleX(offset);
			}
			break;
		// Standard needs no change beyond the reset, so the pager's plain slide shows.
		default:
			break;
		}
	}
}

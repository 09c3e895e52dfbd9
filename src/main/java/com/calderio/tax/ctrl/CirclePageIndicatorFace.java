/*
 * Draws a row of page dots for a ViewPager. It registers itself as the pager's page-change
 * listener, records the current page, scroll offset and scroll state from the callbacks, redraws,
 * and forwards each callback to the optional listener. setViewPager must be given a pager that
 * already has an adapter; until then the page count is zero and nothing is drawn. With snap on,
 * the filled dot jumps between pages on selection; otherwise it slides with the scroll offset.
 */
package com.calderio.tax.ctrl;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.calderio.tax.info.R;
import com.calderio.tax.info.StyleableIds;

/**
 * Page dots under the face pager: one stroked circle per page and a filled dot that follows the
 * scroll. Page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicatorFace extends View implements PageChangeListener {
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageListener;
	private final Paint strokePaint;
	private final Paint fillPaint;
	private int currentPage;
	/**
	 * The page the filled dot sits on in snap mode; it is set only on selection or restore.
	 */
	private int snapPage;
	/**
	 * The scroll fraction past currentPage toward the next page, as reported by the pager.
	 */
	private float pageOffset;
	/**
	 * The last scroll state reported; onPageSelected reads it to decide whether to move the dot.
	 */
	private int scrollState;
	private boolean centered;
	private float radius;
	private boolean snap;

	public CirclePageIndicatorFace(Context context) {
		this(context, null);
	}

	public CirclePageIndicatorFace(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circlePageIndicatorStyle);
	}

	public CirclePageIndicatorFace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		// Indexes as in CirclePageIndicator: 2 centered, 3 fill, 5 radius, 6 snap, 7 stroke colour, 8 stroke width.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.circlePageIndicatorAttrs, defStyle, R.style.Widget_CirclePageIndicator);
		centered = a.getBoolean(2, res.getBoolean(R.bool.default_circle_indicator_centered));
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(a.getColor(7, res.getColor(R.color.default_circle_indicator_stroke_color)));
		strokePaint.setStrokeWidth(a.getDimension(8, res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(a.getColor(3, res.getColor(R.color.default_circle_indicator_fill_color)));
		radius = a.getDimension(5, res.getDimension(R.dimen.default_circle_indicator_radius));
		snap = a.getBoolean(6, res.getBoolean(R.bool.default_circle_indicator_snap));
		a.recycle();
	}

	private int pageCount() {
		// Returns zero with no pager or no adapter. This makes onDraw skip drawing and makes
		// onMeasure size for padding alone.
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	public final void setViewPager(ViewPager view) {
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		// This replaces any listener the pager already had, so other code that needs the events
		// must register through this view's setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public final void onPageSelected(int position) {
		// Without snap, a selection made while dragging or settling is ignored because
		// onPageScrolled is already moving the dot. Only a selection arriving while idle places
		// the dot directly.
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			snapPage = position;
			invalidate();
		}
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		// Centres are 3 radii apart, which leaves a gap of one radius between circles of diameter
		// 2r.
		float spacing = 3 * radius;
		float top = getPaddingTop();
		float cy = top + (getHeight() - top - getPaddingBottom()) / 2f;
		float left = getPaddingLeft() + radius;
		if (centered) {
			// Shifts the row so that its span, count*spacing - radius, sits at mid-width. For
			// example, with 3 pages, radius 4, width 100 and no padding: left = 4 + 50 - (36 -
			// 4)/2 = 38, giving centres at 38, 50 and 62.
			left += (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f - (count * spacing - radius) / 2f;
		}
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, radius, strokePaint);
		}
		// Snap uses the selected page; otherwise the dot is at position plus offset. For example,
		// page 1 with offset 0.5 draws it halfway between the second and third circles.
		float dot = snap ? snapPage : currentPage + pageOffset;
		canvas.drawCircle(left + dot * spacing, cy, radius, fillPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		// Width is 2r per circle, plus r per gap, plus one pixel. For example, 3 pages at radius 4
		// give 24 + 8 + 1 = 33 plus padding; resolveSize then applies the parent's constraint.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPage = savedState.currentPage;
		// Both fields take the saved page, so the dot returns to it in snap and sliding mode
		// alike.
		snapPage = savedState.currentPage;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState savedState = new SavedState(super.onSaveInstanceState());
		// Only currentPage is saved; the snap page is rebuilt from it on restore.
		savedState.currentPage = currentPage;
		return savedState;
	}

	static class SavedState extends BaseSavedState {
		/**
		 * Unparcels through CirclePageIndicatorFaceStateCreator, which has to read fields in the
		 * order writeToParcel writes them.
		 */
		public static final Parcelable.Creator CREATOR = new CirclePageIndicatorFaceStateCreator();
		int currentPage;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			currentPage = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Written after the superclass state and read back in the same order by the Parcel
			// constructor.
			dest.writeInt(currentPage);
		}
	}
}

/*
 * Draws one outlined circle per adapter page of a ViewPager, plus a filled dot that marks the
 * current page, optionally over a rounded background. setViewPager must run before measure, draw
 * or touch handling, because each of them reads the adapter's count through the Countable cast; it
 * also registers this view as the pager's page-change listener. Scroll callbacks store the page
 * and pixel offset that onDraw turns into the dot's position, and each callback is then forwarded
 * to an optional outer listener. The current page survives save and restore through SavedState.
 */
package com.calderio.tax.ctrl;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.calderio.tax.Countable;
import com.calderio.tax.info.R;
import com.calderio.tax.info.StyleableIds;

public class CirclePageIndicator extends View implements PageChangeListener {
	/**
	 * Null until setViewPager is called; its adapter must implement Countable.
	 */
	private ViewPager viewPager;
	/**
	 * Optional outer listener that receives every page callback after this view has handled it.
	 */
	private ViewPager.OnPageChangeListener pageListener;
	private final Paint strokePaint;
	private final Paint fillPaint;
	/**
	 * Follows the pager while scrolling; lastPage changes only on selection or restore and is the
	 * page drawn when snap is set.
	 */
	private int currentPage;
	private int lastPage;
	/**
	 * Pixel offset of the ongoing scroll; onDraw divides it by pageSize to move the dot part of
	 * the way between circles.
	 */
	private int scrollOffset;
	private int pageSize;
	/**
	 * Last scroll state reported by the pager; onPageSelected moves the dot at once only while
	 * this is idle or when snap is set.
	 */
	private int scrollState;
	private boolean showBackground;
	private boolean highlighted;
	private String label;
	/**
	 * 0 lays the circles out horizontally; any other value swaps the x and y axes in measuring and
	 * drawing.
	 */
	private int orientation;
	private boolean centered;
	private float radius;
	private boolean snap;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circlePageIndicatorStyle);
	}

	/**
	 * Starts from the default colours, sizes and flags in resources, then lets styled attributes
	 * from XML or defStyle override each of them.
	 */
	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		label = "";
		showBackground = true;
		highlighted = false;
		Resources resources = getResources();
		int defaultFillColor = resources.getColor(R.color.default_circle_indicator_fill_color);
		int defaultStrokeColor = resources.getColor(R.color.default_circle_indicator_stroke_color);
		float defaultStrokeWidth = resources.getDimension(R.dimen.default_circle_indicator_stroke_width);
		float defaultRadius = resources.getDimension(R.dimen.default_circle_indicator_radius);
		boolean defaultCentered = resources.getBoolean(R.bool.default_circle_indicator_centered);
		boolean defaultSnap = resources.getBoolean(R.bool.default_circle_indicator_snap);
		TypedArray a = null;
		// Index arguments on this TypedArray refer to StyleableIds.circlePageIndicatorAttrs; it is
		// recycled at the end of the constructor.
		a = context.obtainStyledAttributes(attrs, StyleableIds.circlePageIndicatorAttrs, defStyle, R.style.Widget_CirclePageIndicator);
		centered = a.getBoolean(2, defaultCentered);
		orientation = 0;
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(a.getColor(7, defaultStrokeColor));
		strokePaint.setStrokeWidth(a.getDimension(8, defaultStrokeWidth));
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(a.getColor(3, defaultFillColor));
		// The label text size is 15sp converted with the display metrics, falling back to system
		// resources when there is no context.
		Resources res = null;
		Context viewContext = getContext();
		if(viewContext == null)
			res = Resources.getSystem();
		else
			res = viewContext.getResources();
		 float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15F, res.getDisplayMetrics());

		if(textSize != fillPaint.getTextSize())
			fillPaint.setTextSize(textSize);

		radius = a.getDimension(5, defaultRadius);
		snap = a.getBoolean(6, defaultSnap);
		a.recycle();
	}

	/**
	 * Sets p to 15sp in the current display metrics, writing only when the size differs. This is
	 * the same value the constructor gives fillPaint.
	 */
	private void applyTextSize(Paint p) {
		Resources res = null;
		Context context = getContext();
		if(context == null)
			res = Resources.getSystem();
		else
			res = context.getResources();
		 float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15F, res.getDisplayMetrics());

		if(textSize != p.getTextSize()) {
			p.setTextSize(textSize);
		}
	}

	/**
	 * Returns the size along the circle axis: the exact spec size, or else the natural row width
	 * computed from the page count.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = android.view.View.MeasureSpec.getMode(measureSpec);
		int specSize = android.view.View.MeasureSpec.getSize(measureSpec);
		// MeasureSpec.EXACTLY; under AT_MOST below, the result is capped at the
		// given size.
		if(specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			
			int count = ((Countable)viewPager.getAdapter()).count();
			// Measured spacing is three radii between circles, as onDraw places centres 5 radii apart.
			// For 3 pages at radius 4: 24 + 24 = 48 plus padding, and +1 rounds up.
			float width = getPaddingLeft() + getPaddingRight() + count * 2 * radius;
			width += (count - 1) * 3 * radius;
			result = (int)(width + 1);
			if(specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	/**
	 * Returns the cross-axis size: the larger of diameter plus padding plus 1 and the fill paint's
	 * font height, capped under AT_MOST. With radius 4, no padding and a 20px font, the result is
	 * 20.
	 */
	private int measureHeight(int measureSpec) {
		int result;
		int specMode = android.view.View.MeasureSpec.getMode(measureSpec);
		int specSize = android.view.View.MeasureSpec.getSize(measureSpec);
		if(specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			float height = 2.0F * radius + getPaddingTop() + getPaddingBottom() + 1.0F;
			float textHeight = fillPaint.getFontMetrics().bottom - fillPaint.getFontMetrics().top;
			result = (int)(height <= textHeight?textHeight:height);
			if(specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	/**
	 * pageSize is the pager's extent along the scroll axis; it stays unchanged while no pager is
	 * set.
	 */
	private void updatePageSize() {
		if(viewPager != null) {
			pageSize = orientation == 0?viewPager.getWidth():viewPager.getHeight();
		}
	}

	/**
	 * Takes effect on the next draw; no invalidate is issued here.
	 */
	public final void hideBackground() {
		showBackground = false;
	}

	@Override
	public final void onPageSelected(int position) {
		// While a scroll is in progress and snap is off, onPageScrolled already moves the dot, so
		// the selection is not applied here.
		if(snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			lastPage = position;
			invalidate();
		}

		if(pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		scrollOffset = positionOffsetPixels;
		updatePageSize();
		invalidate();
		if(pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	/**
	 * Throws when the pager has no adapter. setOnPageChangeListener keeps a single listener, so
	 * any listener set earlier on the pager is replaced; chain one through setPageListener
	 * instead.
	 */
	public final void setViewPager(ViewPager view) {
		if(view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		} else {
			viewPager = view;
			viewPager.setOnPageChangeListener(this);
			updatePageSize();
			invalidate();
			return;
		}
	}

	public final void setPageListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	/**
	 * The dot is drawn at double radius from the next draw on; no invalidate is issued here.
	 */
	public final void highlight() {
		highlighted = true;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		scrollState = state;
		if(pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// In vertical mode, width, height and paddings are swapped so the layout code below works
		// along one axis.
		int height = 0;
		int width = 0;
		int paddingLeft = 0;
		int paddingTop = 0;
		int paddingRight = 0;
		int paddingBottom = 0;

		super.onDraw(canvas);
		if(orientation == 0) {
			width = getWidth();
			height = getHeight();
			paddingLeft = getPaddingLeft();
			paddingRight = getPaddingRight();
			paddingTop = getPaddingTop();
			paddingBottom = getPaddingBottom();
		} else {
			width = getHeight();
			height = getWidth();
			paddingLeft = getPaddingTop();
			paddingRight = getPaddingBottom();
			paddingTop = getPaddingLeft();
			paddingBottom = getPaddingRight();
		}
		
		int count = ((Countable)viewPager.getAdapter()).count();
		// Circle centres are 5 radii apart.
		float fMargin = 5F * radius;
		// The int division rounds the centre line down; content height 9 gives 4.
		float circleY = paddingTop + (height - paddingTop - paddingBottom) / 2;
		float lft =  paddingLeft;
		
		// Centred mode puts the middle of the row at the content centre: content width 100, 3
		// circles, radius 4 (margin 20) give centres 30, 50, 70. Otherwise the row is
		// right-aligned: 100 - 60 = 40 gives centres 40, 60, 80.
		if(centered) {
			lft += (((float)(width - paddingLeft - paddingRight)) / 2.0F - (float)(count - 1) * fMargin / 2.0F);			
		} else {
			lft += ((float)(width - paddingLeft - paddingRight) - (float)count * fMargin);
		}
		Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		 int textColor = getResources().getColor(R.color.all_list_text_light_gray);
		bgPaint.setColor(textColor);
		// The background runs from one margin plus 1px before the first centre to count margins
		// after it.
		if(showBackground) {
			float bgWidth = count * fMargin;
			float bgRight = lft + bgWidth;
			RectF r = new  RectF(lft - fMargin-1, paddingTop, bgRight, height - paddingBottom);
			canvas.drawRoundRect(r, 3.0F, 3.0F, bgPaint);
		}

		for(int i = 0; i < count; i++) {
			float cx = lft + (float)i * fMargin;
			float cy = circleY;
			if(orientation != 0) {
				cy = cx;
				cx = circleY;
			}
		
			// The label colour and stroke width stay set on strokePaint for later draws.
			if(label != null && label.length() != 0) {
				strokePaint.setColor(com.calderio.tax.AppConfig.themeColor);
				strokePaint.setStrokeWidth(2.0f);
			} 
			canvas.drawCircle(cx, cy, radius, strokePaint);

		}
		
		// With snap, the dot sits on lastPage. Otherwise it also moves by the scroll fraction:
		// page 1 at offset 540 of 1080 with margin 20 gives 20 + 10 = 30.
		float over = (snap?(float)(lastPage % count):(float)(currentPage % count)) * fMargin;
		// The pageSize check avoids division by zero before the pager has been measured.
		if(!snap && pageSize != 0) {
			over += ((scrollOffset * 1.0F) / (float)pageSize) * fMargin;
		}
		
		float dotX = 0;
		float dotY = 0;
		if(orientation == 0) {
			dotY = circleY;
			dotX = lft + over;
		} else {
			dotX = circleY;
			dotY = lft + over;
		}
		// With a label, a translucent dark rectangle covers the view and the text is drawn only in
		// horizontal mode. fillPaint stays in the theme colour, so the dot below uses that colour
		// too.
		if(label != null && label.length() != 0) {
			fillPaint.setColor(0xCF565656);
			canvas.drawRect(getPaddingLeft(), getPaddingTop(), getRight(), getBottom(), fillPaint);
			fillPaint.setColor(com.calderio.tax.AppConfig.themeColor);
			applyTextSize(fillPaint);
			if(orientation == 0)
				canvas.drawText(label, paddingLeft, circleY - fillPaint.ascent(), fillPaint);
		}
		if(highlighted) {
			canvas.drawCircle(dotX, dotY, radius*2, fillPaint);
		} else {
			canvas.drawCircle(dotX, dotY, radius, fillPaint);
		}
	}

	/**
	 * In vertical mode the specs are swapped, because measureWidth measures along the circle axis.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(orientation == 0) {
			setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		} else {
			setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// state must be a SavedState; both page fields take the saved page.
		CirclePageIndicator.SavedState savedState = (CirclePageIndicator.SavedState)state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPage = savedState.currentPage;
		lastPage = savedState.currentPage;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Only currentPage is saved; on restore, lastPage is rebuilt from it.
		Parcelable superState = super.onSaveInstanceState();
		CirclePageIndicator.SavedState savedState = new CirclePageIndicator.SavedState(superState);
		savedState.currentPage = currentPage;
		return savedState;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int count = 0;

		// Touch values are read on press, but no page change is made here.
		if(action == MotionEvent.ACTION_DOWN) {
			count = ((Countable)viewPager.getAdapter()).count();
			int width = 0;
			if(orientation == 0) {
				width = getWidth();
			} else {
				width = getHeight();
			}
			float delta = radius;
			float x = 0;
			if(orientation == 0) {
				x = event.getX();
			} else {
				x = event.getY();
			}
		}
		// The event always goes to View's default handling.
		return super.onTouchEvent(event);
	}

	/**
	 * CREATOR builds instances through CirclePageIndicatorStateCreator.
	 */
	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new CirclePageIndicatorStateCreator();
		int currentPage;

		/**
		 * Reads the super state first and then currentPage, the same order writeToParcel writes
		 * them.
		 */
		private SavedState(Parcel in) {
			super(in);
			currentPage = in.readInt();
		}

		// Package-visible entry used by the parcel creator.
		SavedState(Parcel in, byte b) {
			this(in);
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * The write order must match the Parcel constructor.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(currentPage);
		}

	}
}

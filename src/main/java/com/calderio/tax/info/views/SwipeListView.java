/*
 * ListView whose rows can be swiped sideways, handing touch and scroll handling to a
 * SwipeTouchHandler built from XML attributes or from ids passed to the constructor.
 * onInterceptTouchEvent decides for each gesture whether movement is a horizontal row swipe or a
 * vertical list scroll. The protected callback methods pass the handler's events on to an optional
 * SwipeListener. Setting an adapter resets the handler's per-item state and moves a data observer
 * onto the new adapter, so later data changes clear the swipe state.
 */
package com.calderio.tax.info.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calderio.tax.info.StyleableIds;

public class SwipeListView extends ListView {
	/**
	 * Distance in pixels, taken from the scaled paging slop, that a finger must travel before a
	 * move counts as a swipe or a scroll.
	 */
	private int touchSlop;
	SwipeTouchHandler touchHandler;
	private float downX;
	/**
	 * Resource ids of the front and back views inside each row; zero means unset and triggers a
	 * lookup by name.
	 */
	int frontViewId = 0;
	int backViewId = 0;
	private float downY;
	// 0: idle, 1: swiping an item, 2: scrolling the list
	private int swipeState = 0;
	private SwipeListener swipeListener;
	private ListAdapter observedAdapter;
	/**
	 * A single observer instance is kept so it can be unregistered from the previous adapter when
	 * a new one is set.
	 */
	private final SwipeDataSetObserver dataObserver = new SwipeDataSetObserver(this);

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.readAttributes(attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.readAttributes(attrs);
	}

	/**
	 * Ids passed here are kept by readAttributes(null) only if both are non-zero; otherwise both
	 * are replaced by the lookup by name.
	 */
	public SwipeListView(Context context, int backViewId, int frontViewId) {
		super(context);
		this.frontViewId = frontViewId;
		this.backViewId = backViewId;
		this.readAttributes(null);
	}

	/**
	 * When attrs is null, the defaults below stay as they are. The indexes follow the order of
	 * StyleableIds.swipeListViewAttrs, so reordering that array changes the meaning of each read.
	 */
	private void readAttributes(AttributeSet attrs) {
		int swipeMode = 1;
		boolean openOnLongPress = true;
		boolean closeAllWhenMoveList = true;
		long animationTime = 0L;
		float leftOffsetPixels = 0.0F;
		float rightOffsetPixels = 0.0F;
		int swipeActionLeft = 0;
		int swipeActionRight = 0;
		TypedArray styledAttrs;
		if (attrs != null) {
			styledAttrs = this.getContext().obtainStyledAttributes(attrs,
					StyleableIds.swipeListViewAttrs);
			swipeMode = styledAttrs.getInt(7, 1);
			swipeActionLeft = styledAttrs.getInt(8, 0);
			swipeActionRight = styledAttrs.getInt(9, 0);
			leftOffsetPixels = styledAttrs.getDimension(2, 0.0F);
			rightOffsetPixels = styledAttrs.getDimension(3, 0.0F);
			openOnLongPress = styledAttrs.getBoolean(0, true);
			animationTime = (long) styledAttrs.getInteger(1, 0);
			closeAllWhenMoveList = styledAttrs.getBoolean(4, true);
			this.frontViewId = styledAttrs.getResourceId(5, 0);
			this.backViewId = styledAttrs.getResourceId(6, 0);
		}

		// Both ids are looked up in the app package when either is missing; getIdentifier returns
		// 0 for an unknown name, and construction then fails with the exception below.
		if (this.frontViewId == 0 || this.backViewId == 0) {
			this.frontViewId = this
					.getContext()
					.getResources()
					.getIdentifier("swipelist_frontview", "id",
							this.getContext().getPackageName());
			this.backViewId = this.getContext().getResources()
					.getIdentifier("swipelist_backview", "id",
							this.getContext().getPackageName());
			if (this.frontViewId == 0 || this.backViewId == 0) {
				throw new RuntimeException(
						String.format(
								"You forgot the attributes swipeFrontView or swipeBackView. You can add this attributes or use '%s' and '%s' identifiers",
								new Object[] { "swipelist_frontview",
										"swipelist_backview" }));
			}
		}

		ViewConfiguration vc = ViewConfiguration.get(this.getContext());
		this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
		this.touchHandler = new SwipeTouchHandler(this, this.frontViewId,
				this.backViewId);
		// Only a positive time overrides the handler's own duration, so a missing attribute or a
		// value of 0 leaves it in place.
		if (animationTime > 0L) {
			this.touchHandler.setAnimationTime(animationTime);
		}

		touchHandler.setRightOffset(rightOffsetPixels);
		touchHandler.setLeftOffset(leftOffsetPixels);
		touchHandler.setSwipeActionLeft(swipeActionLeft);
		touchHandler.setSwipeActionRight(swipeActionRight);
		touchHandler.setSwipeMode(swipeMode);
		touchHandler.setCloseAllWhenMoveList(closeAllWhenMoveList);
		touchHandler.setOpenOnLongPress(openOnLongPress);
		// The handler serves as both the touch listener and, through makeScrollListener, the
		// scroll listener, so row swipes and list scrolling share its state.
		setOnTouchListener(this.touchHandler);
		setOnScrollListener(this.touchHandler.makeScrollListener());
	}

	/**
	 * This and the forwarding methods below do nothing when no SwipeListener has been set.
	 */
	protected final void onSwipeStart() {
		if (this.swipeListener != null) {
			this.swipeListener.onSwipeStart();
		}

	}

	protected final void onChoiceChanged(int listItemPosition, boolean suppress) {
		if (this.swipeListener != null) {
			this.swipeListener.onItemSelectChanged(listItemPosition, suppress);
		}

	}

	protected final void onItemClicked(int listItemPosition) {
		if (this.swipeListener != null) {
			this.swipeListener.onItemClicked(listItemPosition);
		}

	}

	protected final void onSwipeProgress(int listItemPosition,
			float progressFraction) {
		if (this.swipeListener != null) {
			this.swipeListener.onSwipeProgress(listItemPosition, progressFraction);
		}

	}

	protected final void onItemDismissed(int listItemPosition, int direction,
			boolean move) {
		if (this.swipeListener != null) {
			this.swipeListener.onItemDismissed(listItemPosition, direction, move);
		}

	}

	public final void setSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	protected final void onItemsDismissed(int[] itemIdArray) {
		if (this.swipeListener != null) {
			this.swipeListener.onItemsDismissed(itemIdArray);
		}

	}

	protected final void notifySwipeEnd() {
		if (this.swipeListener != null) {
			SwipeListener listener = this.swipeListener;
		}

	}

	protected final void onItemChecked(int listItemPosition, boolean toggleValue) {
		if (this.swipeListener != null) {
			this.swipeListener.onItemChecked(listItemPosition, toggleValue);
		}

	}

	protected final int currentSwipeState() {
		if (this.swipeListener != null) {
			SwipeListener listener = this.swipeListener;
		}
		return -1;
	}

	protected final void onItemOpenChanged(int listItemPosition,
			boolean toggleValue) {
		if (this.swipeListener != null) {
			this.swipeListener.onItemOpenChanged(listItemPosition, toggleValue);
		}

	}

	/**
	 * Returns the interception state to idle, so the next gesture starts a fresh choice between
	 * swipe and scroll.
	 */
	public final void resetSwipeState() {
		this.swipeState = 0;
	}

	public final void resetTouchHandler() {
		touchHandler.reset();
	}

	public final void closeOpenedItems() {
		touchHandler.closeOpenedItems();
	}

	/**
	 * SwipeListener has no list-changed callback, so only the swipe state is cleared.
	 */
	final void onDataSetChanged() {
		resetSwipeState();
	}

	/**
	 * While a row swipe is under way (state 1), every event goes to the handler and its return
	 * value decides interception; otherwise the masked action picks the branch.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);
		float x = event.getX();
		float y = event.getY();
		boolean intercepted;
		if (this.swipeState == 1) {
			intercepted = this.touchHandler.onTouch(this, event);
		} else {
			switch (action) {
			// Action 0 is ACTION_DOWN: the handler sees the down, the state resets and the start
			// point is stored, and returning false lets the rows receive the gesture.
			case 0:
				this.touchHandler.onTouch(this, event);
				this.swipeState = 0;
				this.downX = x;
				this.downY = y;
				return false;
			// Action 1 is ACTION_UP; the list keeps the event only if the gesture had turned into
			// a vertical scroll.
			case 1:
				this.touchHandler.onTouch(this, event);
				intercepted = this.swipeState == 2;
				break;
			// Action 2 is ACTION_MOVE. Example with a slop of 16 px: moving 20 px sideways and 5
			// px down sets state 1 and is not intercepted, while 20 px in both directions sets 1
			// and then 2, so the scroll wins.
			case 2:
				int deltaX = (int) Math.abs(x - this.downX);
				int deltaY = (int) Math.abs(y - this.downY);
				boolean movedY = deltaY > this.touchSlop;
				boolean movedX = deltaX > this.touchSlop;
				// The start point moves to the current point whenever a threshold is crossed, so
				// later distances are measured from there.
				if (movedX) {
					this.swipeState = 1;
					this.downX = x;
					this.downY = y;
				}

				if (movedY) {
					this.swipeState = 2;
					this.downX = x;
					this.downY = y;
				}

				intercepted = this.swipeState == 2;
				break;
			// Action 3 is ACTION_CANCEL; it resets the state and then falls through to the
			// default, leaving the decision to ListView.
			case 3:
				this.swipeState = 0;
			default:
				intercepted = super.onInterceptTouchEvent(event);
			}
		}

		return intercepted;
	}

	/**
	 * The adapter must be non-null. Swipe state is cleared for the new data, and the one observer
	 * moves from the previous adapter to the one passed in.
	 */
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		this.touchHandler.resetItems();
		// On the first call there is no previous adapter, so nothing is unregistered.
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		observedAdapter = adapter;
		adapter.registerDataSetObserver(dataObserver);
	}
}

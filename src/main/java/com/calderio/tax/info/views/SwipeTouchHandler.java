/*
 * Touch listener that turns horizontal drags on SwipeListView rows into reveal, dismiss or choice
 * gestures. ACTION_DOWN binds the row under the finger, MOVE decides whether a swipe starts and
 * follows the finger, and UP or CANCEL settles the row by distance or fling through animations
 * that report back to the list. Per-row state lives in three parallel lists indexed by adapter
 * position, which resetItems grows and onDataSetChanged clears. The scroll listener from
 * makeScrollListener must be installed on the list, or paused never changes and rows stay open
 * while scrolling.
 */
package com.calderio.tax.info.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Touch handler of SwipeListView: slides the front view of a row over its back view. Actions are
 * 0 reveal, 1 dismiss, 2 choice; modes are 0 none, 1 both, 2 right, 3 left.
 */
public class SwipeTouchHandler implements View.OnTouchListener {

	private final SwipeListView listView;
	private final int frontViewId;
	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	/**
	 * Duration of every settle animation; it defaults to the platform's short animation time.
	 */
	private long animationTime;
	/**
	 * Space left showing when a row is open, in pixels; openX subtracts it from the full row
	 * width.
	 */
	private float leftOffset = 0;
	private float rightOffset = 0;
	private int swipeActionLeft = 0;
	private int swipeActionRight = 0;
	/**
	 * Default swipe mode, used whenever the list's currentSwipeState is negative.
	 */
	private int swipeMode = 1;
	private boolean openOnLongPress = true;
	private boolean closeAllWhenMoveList = true;

	/**
	 * Parallel per-position flags: whether a row is open, whether it opened to the right, and its
	 * choice state. All three always keep the same length.
	 */
	private final ArrayList<Boolean> opened = new ArrayList<Boolean>();
	private final ArrayList<Boolean> openedRight = new ArrayList<Boolean>();
	private final ArrayList<Boolean> checked = new ArrayList<Boolean>();

	/**
	 * Starts at 1 and is clamped to at least 1 on every ACTION_DOWN, so the alpha fade in move and
	 * openX never use a zero width.
	 */
	private int viewWidth = 1;
	/**
	 * True only while the list is touch-scrolling; new gestures are refused then.
	 */
	private boolean paused;
	private float downX;
	private float downY;
	private boolean swiping;
	private boolean swipingRight;
	private int currentMode;
	private int currentAction;
	/**
	 * -1 means no row is bound to the current gesture, and MOVE and UP do nothing while it stays
	 * -1.
	 */
	private int downPosition = -1;
	private View parentView;
	private View frontView;
	private VelocityTracker velocityTracker;

	public SwipeTouchHandler(SwipeListView listView, int frontViewId, int backViewId) {
		this.listView = listView;
		this.frontViewId = frontViewId;
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * A non-positive time falls back to the platform's short animation time rather than making
	 * animations instant.
	 */
	public void setAnimationTime(long time) {
		animationTime = time > 0 ? time : listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setRightOffset(float offset) {
		rightOffset = offset;
	}

	public void setLeftOffset(float offset) {
		leftOffset = offset;
	}

	public void setSwipeActionLeft(int action) {
		swipeActionLeft = action;
	}

	public void setSwipeActionRight(int action) {
		swipeActionRight = action;
	}

	public void setSwipeMode(int mode) {
		swipeMode = mode;
	}

	/** Swipe open on long press. */
	public void setOpenOnLongPress(boolean flag) {
		openOnLongPress = flag;
	}

	/** Close every open row when the list scrolls. */
	public void setCloseAllWhenMoveList(boolean flag) {
		closeAllWhenMoveList = flag;
	}

	/**
	 * Swiping pauses while the list is touch-scrolling; open rows close then if closeAllWhenMoveList is set.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only SCROLL_STATE_TOUCH_SCROLL pauses; a fling or idle state unpauses, so swipes
				// are possible again once the finger leaves the list.
				paused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
				if (paused && closeAllWhenMoveList) {
					closeOpenedItems();
				}
				// Reaching idle lets the list clear its own swipe state after a scroll.
				if (scrollState == SCROLL_STATE_IDLE) {
					listView.resetSwipeState();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	/** Grows the per-row state lists to the adapter's count. */
	public void resetItems() {
		// A missing adapter counts as zero rows, so the lists stay as they are.
		ListAdapter adapter = listView.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// The lists only grow; when the adapter shrinks, extra entries stay until onDataSetChanged
		// clears them.
		while (opened.size() < count) {
			opened.add(false);
			openedRight.add(false);
			checked.add(false);
		}
	}

	/** The rows may have moved, so every row starts closed again. */
	public void onDataSetChanged() {
		// Clearing and regrowing leaves every position closed, unchecked and opened-left.
		opened.clear();
		openedRight.clear();
		checked.clear();
		resetItems();
		// Only visible children are snapped back; their running animations are cancelled first so
		// an end listener cannot move them again.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View front = listView.getChildAt(i).findViewById(frontViewId);
			if (front != null) {
				front.animate().cancel();
				front.setTranslationX(0);
			}
		}
	}

	/**
	 * Clears only the gesture state; the per-row lists are untouched, so open rows stay open.
	 */
	public void reset() {
		downPosition = -1;
		swiping = false;
		parentView = null;
		frontView = null;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** Animates every open visible row closed, except the one being swiped. */
	public void closeOpenedItems() {
		// The loop walks adapter positions, and pos minus first turns a position into a child
		// index; with first at 10, position 12 is child 2.
		int first = listView.getFirstVisiblePosition();
		for (int pos = 0; pos < opened.size(); pos++) {
			// The row under an active swipe is skipped so the gesture keeps control of it.
			if (!opened.get(pos) || (swiping && pos == downPosition)) {
				continue;
			}
			View child = listView.getChildAt(pos - first);
			// Rows that are off screen or have no front view are marked closed without animation,
			// since there is no visible view to move.
			if (pos >= first && child != null && child.findViewById(frontViewId) != null) {
				closeAnimate(child.findViewById(frontViewId), pos);
			} else {
				opened.set(pos, false);
			}
		}
	}

	/**
	 * Out-of-range positions, including -1, count as closed instead of throwing.
	 */
	private boolean isOpened(int pos) {
		return pos >= 0 && pos < opened.size() && opened.get(pos);
	}

	/**
	 * A right open sits at width minus rightOffset and a left open at minus width plus leftOffset;
	 * with width 400 and offsets of 100 these are 300 and -300. pos is not used.
	 */
	private float openX(int pos, boolean right) {
		return right ? viewWidth - rightOffset : -viewWidth + leftOffset;
	}

	private void openAnimate(final View front, final int pos, final boolean right) {
		// Grows the lists first so the position can be set; a position still beyond the adapter
		// count is ignored.
		resetItems();
		if (pos >= opened.size()) {
			return;
		}
		// State is set before the animation runs, so a click during it already sees the row as
		// open.
		opened.set(pos, true);
		openedRight.set(pos, right);
		front.animate().translationX(openX(pos, right)).setDuration(animationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The view's animator keeps its listener for later animations, so it is
						// cleared here to stop this end action from running again.
						front.animate().setListener(null);
						listView.onItemChecked(pos, right);
						listView.resetSwipeState();
					}
				});
	}

	private void closeAnimate(final View front, final int pos) {
		// The direction is read from openedRight, which closing leaves unchanged, so the close
		// event can report which side the row was open on.
		final boolean fromRight = pos < openedRight.size() && openedRight.get(pos);
		if (pos < opened.size()) {
			opened.set(pos, false);
		}
		front.animate().translationX(0).setDuration(animationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						front.animate().setListener(null);
						listView.onItemOpenChanged(pos, fromRight);
						listView.resetSwipeState();
					}
				});
	}

	/**
	 * Also restores alpha to 1, which undoes the fade a dismiss drag applies in move.
	 */
	private void backAnimate(final View view, float x, final Runnable end) {
		view.animate().translationX(x).alpha(1).setDuration(animationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						view.animate().setListener(null);
						if (end != null) {
							end.run();
						}
						listView.resetSwipeState();
					}
				});
	}

	/** Binds the row under the finger: front click, and open on long press if openOnLongPress is set. */
	private void startRow(MotionEvent event) {
		// Event coordinates are relative to the list, matching the children's hit rectangles.
		Rect rect = new Rect();
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Only the first child whose rectangle holds the touch is used; the method returns after
		// it whether or not the row can be bound.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			child.getHitRect(rect);
			if (!rect.contains(x, y)) {
				continue;
			}
			int pos = listView.getPositionForView(child);
			ListAdapter adapter = listView.getAdapter();
			View front = child.findViewById(frontViewId);
			// Rows without a front view, disabled rows and positions outside the adapter leave
			// downPosition at -1, so no swipe starts.
			if (front == null || adapter == null || pos < 0 || pos >= adapter.getCount()
					|| !adapter.isEnabled(pos)) {
				return;
			}
			resetItems();
			parentView = child;
			frontView = front;
			downPosition = pos;
			final int clickPos = pos;
			// Tapping an open row closes it instead of reporting a click.
			front.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isOpened(clickPos)) {
						closeAnimate(v, clickPos);
					} else {
						listView.onItemClicked(clickPos);
					}
				}
			});
			if (openOnLongPress) {
				front.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (!isOpened(clickPos)) {
							// A long press opens to the right only in mode 2; every other mode
							// opens to the left.
							openAnimate(v, clickPos, swipeMode == 2);
						}
						return true;
					}
				});
			} else {
				// The long press goes to the list's OnItemLongClickListener and ends the gesture.
				final View row = child;
				front.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						AdapterView.OnItemLongClickListener l = listView.getOnItemLongClickListener();
						// Returning false when no long-click listener is set leaves the long press
						// unconsumed.
						if (l == null) {
							return false;
						}
						l.onItemLongClick(listView, row, clickPos, listView.getItemIdAtPosition(clickPos));
						return true;
					}
				});
			}
			return;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			// A new finger is refused while another gesture still swipes a row.
			if (paused || (swiping && downPosition != -1)) {
				return false;
			}
			reset();
			// The width is measured again on every touch so openX and the fade follow layout
			// changes.
			viewWidth = Math.max(listView.getWidth(), 1);
			startRow(event);
			if (downPosition == -1) {
				return false;
			}
			// A non-negative value from the list overrides the default mode for this gesture only.
			int rowMode = listView.currentSwipeState();
			currentMode = rowMode >= 0 ? rowMode : swipeMode;
			downX = event.getRawX();
			downY = event.getRawY();
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			// DOWN is never consumed, so the list still receives it for scrolling and clicks.
			return false;
		}
		case MotionEvent.ACTION_MOVE: {
			if (velocityTracker == null || paused || downPosition == -1 || currentMode == 0) {
				return false;
			}
			velocityTracker.addMovement(event);
			float deltaX = event.getRawX() - downX;
			float deltaY = event.getRawY() - downY;
			// A swipe starts once horizontal travel passes the touch slop and beats vertical
			// travel; with slop 16, dx 20 and dy 10 start one, while dx 20 and dy 25 do not.
			if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX)) {
				swipingRight = deltaX > 0;
				boolean open = isOpened(downPosition);
				// A closed row refuses a right swipe in mode 3 and a left swipe in mode 2, and the
				// next MOVE tests again.
				if (!open && ((swipingRight && currentMode == 3) || (!swipingRight && currentMode == 2))) {
					return false;
				}
				swiping = true;
				// An open row always uses action 0, so it slides back by reveal even if the side's
				// action is dismiss or choice.
				currentAction = open ? 0 : (swipingRight ? swipeActionRight : swipeActionLeft);
				// Stops parents from taking the rest of the gesture once the row owns it.
				listView.requestDisallowInterceptTouchEvent(true);
				listView.onSwipeStart();
				if (!open) {
					// Closed rows report the swipe start with position, chosen action and
					// direction.
					listView.onItemDismissed(downPosition, currentAction, swipingRight);
				}
			}
			if (!swiping) {
				return false;
			}
			move(deltaX);
			// Consuming the move keeps the list from scrolling under a swiping row.
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (velocityTracker == null || !swiping) {
				reset();
				listView.resetSwipeState();
				return false;
			}
			velocityTracker.addMovement(event);
			// Units of 1000 give the velocity in pixels per second, the unit of the fling limits.
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			float deltaX = event.getRawX() - downX;
			// A cancelled gesture never changes the row; finish only animates it back.
			boolean cancel = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
			finish(deltaX, velocityX, cancel);
			listView.notifySwipeEnd();
			reset();
			return true;
		}
		default:
			return false;
		}
	}

	private void move(float deltaX) {
		// Moves an open row from its open position: opened right at 300 with the finger moved -50
		// puts it at 250.
		boolean open = isOpened(downPosition);
		float posX = deltaX;
		if (open) {
			posX += openX(downPosition, openedRight.get(downPosition));
		} else if ((currentMode == 2 && posX < 0) || (currentMode == 3 && posX > 0)) {
			posX = 0;
		}
		// Dismiss moves the whole row; other actions move only the front view over the back.
		if (currentAction == 1) {
			parentView.setTranslationX(posX);
			// The row fades twice as fast as it travels: width 400 and posX 100 give alpha 0.5,
			// and 200 or more gives 0.
			parentView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(posX) / viewWidth)));
		} else {
			frontView.setTranslationX(posX);
		}
		listView.onSwipeProgress(downPosition, posX);
	}

	private void finish(float deltaX, float velocityX, boolean cancel) {
		final int pos = downPosition;
		boolean open = isOpened(pos);
		boolean toRight = deltaX > 0;
		// Threshold for a decision: the open distance for reveal and open rows, and the full width
		// for dismiss and choice; with width 400 and rightOffset 100, a right reveal needs 300.
		float distance = open ? Math.abs(openX(pos, openedRight.get(pos)))
				: (currentAction == 0 ? Math.abs(openX(pos, toRight)) : viewWidth);
		// A fling counts only inside the platform's speed limits and in the same direction as the
		// drag.
		boolean fling = Math.abs(velocityX) >= minFlingVelocity && Math.abs(velocityX) <= maxFlingVelocity
				&& (velocityX > 0) == toRight;
		// The row changes state past half the threshold or on a fling; with a 300 threshold, 151
		// px of drag is enough.
		boolean swap = !cancel && (Math.abs(deltaX) > distance / 2 || fling);
		if (open) {
			// An open row only closes when swiped back towards its place.
			swap = swap && toRight != openedRight.get(pos);
		} else if ((toRight && currentMode == 3) || (!toRight && currentMode == 2)) {
			swap = false;
		}

		// Dismiss: a swapped row slides off by a full width while fading, otherwise it springs
		// back.
		if (currentAction == 1) {
			final View row = parentView;
			if (swap) {
				row.animate().translationX(toRight ? viewWidth : -viewWidth).alpha(0)
						.setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								row.animate().setListener(null);
								// Translation and alpha are restored before the dismissal is
								// reported, so the row view is not left off screen or invisible.
								row.setTranslationX(0);
								row.setAlpha(1);
								listView.onItemsDismissed(new int[] { pos });
								listView.resetSwipeState();
							}
						});
			} else {
				backAnimate(row, 0, null);
			}
		} else if (currentAction == 2) {
			// A swap toggles the checked flag; the front view always springs back, and the choice
			// is reported only when it changed.
			final boolean select = swap ? !checked.get(pos) : checked.get(pos);
			checked.set(pos, select);
			final boolean changed = swap;
			backAnimate(frontView, 0, new Runnable() {
				@Override
				public void run() {
					if (changed) {
						listView.onChoiceChanged(pos, select);
					}
				}
			});
		} else if (swap) {
			if (open) {
				closeAnimate(frontView, pos);
			} else {
				openAnimate(frontView, pos, toRight);
			}
		} else {
			// An unswapped reveal returns to where it started: its open position if open,
			// otherwise 0.
			backAnimate(frontView, open ? openX(pos, openedRight.get(pos)) : 0, null);
		}
	}
}

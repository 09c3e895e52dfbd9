/*
 * Pull-to-refresh list whose header holds an arrow, a spinner, a tip and the last-update time,
 * hidden by a top padding of minus its measured height. Once a RefreshListener is set, moves at
 * the top of the list drive a state machine (DONE, PULL_To_REFRESH, RELEASE_To_REFRESH,
 * REFRESHING) that reveals the header by a third of the finger travel. Lifting past the threshold
 * shows the spinner and calls onRefresh, and the caller must then call onRefreshComplete.
 */
package com.calderio.tax.info.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calderio.tax.ctrl.RefreshListener;
import com.calderio.tax.info.R;

import java.util.Date;

public class VRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states; updateHeaderState styles the header for whichever is current, and LOADING has
	 * no styling of its own.
	 */
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;

	/**
	 * Set by onScroll; a pull may begin only while this is 0, the header's position.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	private int lastVisibleItem = 0;

	private LayoutInflater inflater;


	private LinearLayout headerView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	// 下拉刷新监听
	private RefreshListener refreshListener;

	protected View footerView = null;
	protected TextView footerTextView = null;
	protected ProgressBar footerProgressBar = null;

	/**
	 * Measured once in init; both the pull threshold and the collapsed padding derive from it.
	 */
	private int headerHeight;
	private int headerWidth;
	private int startY;
	private boolean pulling;
	/**
	 * True only after entering RELEASE_To_REFRESH in this gesture, so the arrow flips back only
	 * when returning from that state.
	 */
	private boolean flipped;
	private int state;
	private boolean refreshable;

	public VRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public VRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.refreshlistview_head, null);
		arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);

		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// The header was inflated without a parent, so it may have no layout params; full width
		// and wrap height are assumed then.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
				0,
				lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		// A fixed layout height is measured exactly; otherwise the header takes its natural
		// height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		headerView.measure(childWidthSpec, childHeightSpec);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();

		// A negative top padding equal to the height pushes the whole header out of view.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		addHeaderView(headerView, null, false);
		setOnScrollListener(this);

		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		// Fill-after keeps the arrow rotated once the 250 ms flip ends; the down flip undoes it in
		// 200 ms.
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);
		state = DONE;
		refreshable = false;

	}

	/**
	 * Changes only visuals and header padding, so callers set state first. REFRESHING pins the
	 * header fully open and DONE hides it again.
	 */
	private void updateHeaderState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(flipUpAnimation);

			tipsTextView.setText("松开刷新");

			break;
		case PULL_To_REFRESH:

			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (flipped) {
				// Reset so that only an entry from RELEASE_To_REFRESH plays the flip-down
				// animation.
				flipped = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(flipDownAnimation);
				tipsTextView.setText("下拉刷新");
			} else {
				tipsTextView.setText("下拉刷新");
			}
			break;

		case REFRESHING:

			headerView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			break;
		case DONE:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.pulltorefresh_up_arrow);
			tipsTextView.setText("下拉刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Call this after a refresh started by onRefresh finishes. It returns to DONE, which hides the
	 * header, and stamps the update time.
	 */
	public final void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		updateHeaderState();

	}

	// 设置适配器，同时刷新最近更新时间
	public final void setRefreshAdapter(BaseAdapter adapter) {
		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		super.setAdapter(adapter);
	}

	public final void setOnRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Set even for a null listener; onTouchEvent checks for null before calling it.
		refreshable = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// Index of the last visible row: first 3 with 5 visible gives 7.
		lastVisibleItem = this.visibleItemCount + firstVisibleItem - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// If the top is not visible at touch-down, a later move can still start the pull
				// once the list reaches it.
				if (firstVisibleItem == 0 && !pulling) {
					pulling = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:

				// Releasing in PULL_To_REFRESH only collapses the header, while releasing in
				// RELEASE_To_REFRESH starts a refresh. A release during REFRESHING leaves the
				// header open.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						updateHeaderState();

					}
					if (state == RELEASE_To_REFRESH) {
						if (refreshable) {
							state = REFRESHING;
							updateHeaderState();
							if (refreshListener != null) {
								refreshListener.onRefresh();
							}
						}
					}

				}

				pulling = false;
				flipped = false;
				break;
			case MotionEvent.ACTION_MOVE:

				int tempY = (int) event.getY();
				if (!pulling && firstVisibleItem == 0) {
					pulling = true;
					startY = tempY;
				}
				if (state != REFRESHING && pulling && state != LOADING) {

					if (state == RELEASE_To_REFRESH) {
						setSelection(0);

						// 往上推了推，回到下拉刷新的状态
						if (((tempY - startY) / 3 < headerHeight) && (tempY - startY) > 0) {
							// Dragged back under the threshold but still downward. With integer
							// division, a 60-pixel header and 150 pixels of travel give 50, which
							// is below 60.
							state = PULL_To_REFRESH;
							updateHeaderState();

						}
						// 一下子推到顶了
						else if (tempY - startY <= 0) {
							state = DONE;
							updateHeaderState();
						}

					}

					if (state == PULL_To_REFRESH) {
						setSelection(0);
						// 下拉到可以进入RELEASE_TO_REFRESH的状态
						if ((tempY - startY) / 3 >= headerHeight) {
							// The threshold is finger travel of at least three header heights,
							// e.g. 180 pixels for a 60-pixel header.
							state = RELEASE_To_REFRESH;
							flipped = true;
							updateHeaderState();

						}
						// 上推到顶了
						else if (tempY - startY <= 0) {
							state = DONE;
							updateHeaderState();
						}
					}
					// done状态下
					if (state == DONE) {
						// The checks run in sequence, so a move that leaves DONE also gets its
						// padding update in the same event.
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							updateHeaderState();
						}
					}

					// 更新headView的paddingTop
					if (state == PULL_To_REFRESH) {
						// A third of the travel is revealed: a 60-pixel header and a 150-pixel
						// drag give padding -10.
						headerView.setPadding(0, -1 * headerHeight + (tempY - startY) / 3, 0, 0);

					}

					// 更新headView的paddingTop
					if (state == RELEASE_To_REFRESH) {
						// Past the threshold the padding turns positive, e.g. 240 pixels of travel
						// with a 60-pixel header gives 20, which adds space above the header
						// content.
						headerView.setPadding(0, (tempY - startY) / 3 - headerHeight, 0, 0);
					}
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}

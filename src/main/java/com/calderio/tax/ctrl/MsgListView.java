/*
 * A ListView with pull-down-to-refresh through a MsgHeader and pull-up-to-load-more through an
 * XListViewFooter. onTouchEvent divides vertical drags by OFFSET_RADIO and applies them to the
 * header's visible height or the footer's bottom margin, updating their states. On release it
 * either starts a refresh or load-more, or starts a 400 ms Scroller animation back, which
 * computeScroll steps into whichever view scrollTarget names. It registers itself as the base
 * scroll listener and forwards callbacks to the listener given to setOnScrollListener, recording
 * totalItemCount for its end-of-list test. headerHeight is filled in by HeaderHeightListener after
 * layout and is the threshold a pull must pass to refresh.
 */
package com.calderio.tax.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.calderio.tax.info.R;

public class MsgListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * -1 means no reference point, so onTouchEvent seeds it from the next event's raw Y.
     */
    private float lastTouchY = -1;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    /**
     * Selects the view computeScroll animates: SCROLLBACK_HEADER or SCROLLBACK_FOOTER.
     */
    private int scrollTarget;
    private boolean headerRefreshing = false;
    private boolean pullLoading;
    /**
     * Ensures the footer is added only once across repeated setAdapter calls.
     */
    private boolean footerAdded = false;
    /**
     * Latest total reported to onScroll; compared with getLastVisiblePosition to detect that the
     * list end is showing.
     */
    private int totalItemCount;

    private MsgHeader header;
    private XListViewFooter footer;

    private Scroller scroller;
    /**
     * Client listener; setOnScrollListener stores it here rather than replacing this view's own
     * registration with the base class.
     */
    private android.widget.AbsListView.OnScrollListener scrollListener;

    private RefreshListener refreshListener;

    private ListAdapter adapter; // set through setAdapter method

    RelativeLayout headerContent;
    /**
     * Full header content height, measured by HeaderHeightListener; zero until then. A pull must
     * exceed it to become ready to refresh.
     */
    int headerHeight;

    public MsgListView(Context context) {
        super(context);
        initView(context);
    }

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MsgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // The decelerating scroller drives the snap-back animations of both header and footer.
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Calling super registers this view as the real scroll listener, because the overridden
        // setOnScrollListener only stores the client listener.
        super.setOnScrollListener(this);

        // init header view
        header = new MsgHeader(context);

        headerContent = (RelativeLayout) header
                .findViewById(R.id.msg_header_content);


        // The header is added during construction, before any adapter is set, which older ListView
        // versions require.
        this.addHeaderView(header);

        // init footer view
        footer = new XListViewFooter(context);

        // init header height
        header.getViewTreeObserver().addOnGlobalLayoutListener(
                new HeaderHeightListener(this));
    }

    private void notifyScroll() {
        if (scrollListener instanceof OnScrollCallback) {
            OnScrollCallback onScrollCallback = (OnScrollCallback) scrollListener;
        }
    }

    /**
     * Animates the header's visible height back, to zero normally, or to headerHeight while
     * refreshing after an over-pull. Example: refreshing, visible 180, headerHeight 120 scrolls
     * from 180 by -60 to 120. Not refreshing, visible 80 scrolls from 80 by -80 to 0.
     */
    private void resetHeader() {

        int headerHeight = header.getHeaderHeight();
        if (headerHeight == 0) { // not visible.
            return;
        }
        // refreshing and header isn't shown fully. do nothing.
        if (headerRefreshing && headerHeight <= this.headerHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (headerRefreshing && headerHeight > this.headerHeight) {
            finalHeight = this.headerHeight;
        }
        // Routes the animated Y into the header rather than the footer in computeScroll.
        scrollTarget = SCROLLBACK_HEADER;
        scroller
                .startScroll(0, headerHeight, 0, finalHeight - headerHeight, 400);
        invalidate();
    }

    final void startLoadMore() {
        // While this is set, drags no longer change the footer's ready or normal state.
        pullLoading = true;
        footer.setState(XListViewFooter.STATE_LOADING);
        if (refreshListener != null) {
            RefreshListener listener = refreshListener;
        }
    }

    /**
     * Disables pull-to-load, collapses the footer content to zero height and detaches its click
     * handler.
     */
    public final void stopLoadMore() {
        pullLoadEnabled = false;
        if (!pullLoadEnabled) {
            // hide footer when pull load more is disabled
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            pullLoading = false;
            footer.show();
            footer.setState(XListViewFooter.STATE_NORMAL);
            // both "pull up" and "click" will invoke load more.
            footer.setOnClickListener(new LoadMoreClickListener(this));
        }
    }

    public final void setRefreshListener(RefreshListener l) {
        refreshListener = l;
    }

    /**
     * Acts only while refreshing. Clearing the flag first makes resetHeader scroll the header
     * fully away instead of holding it at headerHeight.
     */
    public final void stopRefresh() {
        if (headerRefreshing) {
            headerRefreshing = false;
            resetHeader();
        }

    }

    /**
     * Each frame while the scroller runs, applies its current Y to the header height or the footer
     * bottom margin, according to scrollTarget, and requests another frame.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == SCROLLBACK_HEADER) {
                header.setVisibleHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyScroll();
        }
        super.computeScroll();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Saved for onTouchEvent's last-item test before forwarding to the client.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // -1 means the previous gesture was released or none happened yet, so the first event
        // becomes the reference point.
        if (lastTouchY == -1) {
            lastTouchY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved down since the previous event.
                final float deltaY = ev.getRawY() - lastTouchY;
                lastTouchY = ev.getRawY();
                // Header branch: the list is at its top and the header is already open or the
                // finger moves down. Example: deltaY 18 with the header at 40 gives 18/1.8 = 10,
                // so the new height is 50.
                if (getFirstVisiblePosition() == 0 && (header.getHeaderHeight() > 0 || deltaY > 0)) {
                    // the first item is showing, header has shown or pull down.
                    float newHeight = deltaY / OFFSET_RADIO;
                    header.setVisibleHeight((int) newHeight
                            + header.getHeaderHeight());
                    // Header state changes only when refresh is enabled and none is running: ready
                    // (1) past headerHeight, otherwise normal (0).
                    if (pullRefreshEnabled && !headerRefreshing) {
                        if (header.getHeaderHeight() > headerHeight) {
                            header.setState(1); // ready to refresh
                        } else {
                            header.setState(0); // normal
                        }
                    }
                    // Keeps the list pinned to its first position while the header grows.
                    setSelection(0);
                    notifyScroll();
                } else if (getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    // last item, already pulled up or want to pull up.
                    final float newHeight = -deltaY / OFFSET_RADIO;
                    // Pulling up grows the margin. Example: deltaY -27 with a margin of 20 gives
                    // 20 + 15 = 35, below PULL_LOAD_MORE_DELTA, so the footer stays normal.
                    final int bottomMargin = (int) newHeight + footer.getBottomMargin();
                    if (pullLoadEnabled && !pullLoading) {
                        if (bottomMargin > PULL_LOAD_MORE_DELTA) { // height enough to invoke load more.
                            footer.setState(XListViewFooter.STATE_READY);
                        } else {
                            footer.setState(XListViewFooter.STATE_NORMAL);
                        }
                    }
                    // setBottomMargin ignores negative values. For example, a margin of 5 with
                    // deltaY +18 computes -5, and the margin stays at 5.
                    footer.setBottomMargin(bottomMargin);
                }
                break;
            // Every other action, including up and cancel, is handled as a release.
            default:
                lastTouchY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (pullRefreshEnabled && header.getHeaderHeight() > headerHeight) {
                        headerRefreshing = true;
                        header.setState(2); // refreshing
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                    resetHeader();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.
                    if (pullLoadEnabled && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    // Any remaining footer margin animates back to zero over 400 ms, routed to the
                    // footer through scrollTarget.
                    int bottomMargin = footer.getBottomMargin();
                    if (bottomMargin > 0) {
                        scrollTarget = SCROLLBACK_FOOTER;
                        scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
                        invalidate();
                    }

                }
                break;
        }
        // The base class still receives every event, so normal list scrolling keeps working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is attached on the first call only.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }
        // A null adapter still reaches the base class but does not overwrite the stored reference.
        if (adapter != null) {
            this.adapter = adapter;
        }
        super.setAdapter(adapter);
    }

    /**
     * Stores the client listener only; onScroll and onScrollStateChanged forward to it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    /**
     * Drag resistance: each pixel of finger movement changes the header or footer by 1/1.8 pixel.
     */
    private static final float OFFSET_RADIO = 1.8f; // drag distance divisor
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    /**
     * Footer margin in pixels that a release must exceed to trigger load-more.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50; // when pull up > 50px
}

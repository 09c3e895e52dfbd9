// Stand-in for com.amap.mapapi.map.MapView (AMap map SDK), not served by any registry. A plain
// ViewGroup usable from XML: it keeps its overlays, centre and zoom level, draws each overlay
// under its child views, and lays a child added with MapView.LayoutParams out with its bottom
// centre on that point. No map tiles are drawn.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private final List overlays = new ArrayList();
    private final d controller = new d(this);
    private final Projection projection = new Projection(this);
    GeoPoint center;
    int zoom;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called once before the controller is used; nothing to do in this stand-in. */
    public void j() {
    }

    /** getController */
    public d f() {
        return controller;
    }

    /** getOverlays */
    public List g() {
        return overlays;
    }

    /** getProjection */
    public Projection h() {
        return projection;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (Object overlay : new ArrayList(overlays)) {
            ((p) overlay).a(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof LayoutParams && ((LayoutParams) lp).point != null) {
                Point pt = projection.a(((LayoutParams) lp).point, null);
                child.layout(pt.x - w / 2, pt.y - h, pt.x - w / 2 + w, pt.y);
            } else {
                child.layout(0, 0, w, h);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams((GeoPoint) null);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams((GeoPoint) null);
    }

    /** Places a child at a map point (bottom centre of the child on the point). */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public GeoPoint point;

        public LayoutParams(GeoPoint point) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.point = point;
        }

        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}

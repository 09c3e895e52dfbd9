/*
 * Pull-to-refresh header view. It inflates its layout into a container of zero starting height,
 * aligned to the bottom, and finds the arrow, hint and progress views. It prepares two 180 ms
 * arrow rotations about the icon's centre, one up to -180 degrees and one back to 0, each holding
 * its final angle.
 */
package com.calderio.tax.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calderio.tax.info.R;

public class XListViewHeader extends LinearLayout {

    private LinearLayout container;
    private ImageView arrow;
    private ProgressBar progressBar;
    private TextView hintView;
    private int state = STATE_NORMAL;
    private Animation rotateUp, rotateDown;
    private final int rotateDuration = 180;

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Zero height keeps the content collapsed until something resizes it.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        container = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.xlistview_header, null);
        addView(container, lp);
        // Bottom gravity keeps the content anchored to the lower edge as the height grows.
        setGravity(Gravity.BOTTOM);
        arrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);

        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        rotateUp = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateUp.setDuration(rotateDuration);
        // Fill-after keeps the arrow at its end angle once the rotation completes.
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180.0F, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateDown.setDuration(rotateDuration);
        rotateDown.setFillAfter(true);
    }

    /** normal status */
    public static final int STATE_NORMAL = 0;
    /** ready to release it to refresh */
    public static final int STATE_READY = 1;
    /** refreshing */
    public static final int STATE_REFRESHING = 2;
}

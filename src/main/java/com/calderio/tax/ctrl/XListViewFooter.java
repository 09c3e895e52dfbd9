/*
 * Footer for MsgListView: it inflates a layout and keeps its content, progress and hint views. It
 * exposes a three-state display and a bottom margin that MsgListView grows while the user pulls
 * up. show and hide switch the content between wrap-content and zero height. The margin and height
 * methods cast the content view's params to LinearLayout.LayoutParams, so the content must sit in
 * a LinearLayout.
 */
package com.calderio.tax.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderio.tax.info.R;

public class XListViewFooter extends LinearLayout {

    private View contentView;
    private View progressBar;
    private TextView hintView;
    private Context context;

    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context =  context;
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context)
                .inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        // The inflated row fills the footer's width and wraps its content height.
        moreView.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * Hides the hint and progress views, then shows one of them: the ready hint, the progress view
     * when loading, or the normal hint for any other value.
     */
    public final void setState(int state) {
        hintView.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
        hintView.setVisibility(INVISIBLE);
        if (state == STATE_READY) {
            hintView.setVisibility(VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING) {
            progressBar.setVisibility(VISIBLE);
        } else {
            hintView.setVisibility(VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public final void setBottomMargin(int height) {
        // Negative heights are ignored and the previous margin is kept, so MsgListView's drag
        // arithmetic cannot push the margin below zero.
        if (height < 0) return ;
        LayoutParams lp = (LayoutParams)contentView
                .getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    public final int getBottomMargin() {
        LayoutParams lp = (LayoutParams)contentView
                .getLayoutParams();
        return lp.bottomMargin;
    }

    /** normal status */
    public static final int STATE_NORMAL = 0;
    /** ready to load more */
    public static final int STATE_READY = 1;
    /** loading */
    public static final int STATE_LOADING = 2;

    public final void show() {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    public final void hide() {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        // Zero height collapses the content while the footer stays in the list.
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

}

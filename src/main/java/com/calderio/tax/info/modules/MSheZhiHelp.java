/*
 * Shows four help pages in a swipeable pager with a page indicator, and runs full screen while
 * AppConfig.firstUse is set. onBeforeCreate drops the window title and sets full-screen flags on
 * first use. initView inflates the four page layouts into pageViews, then builds the pager
 * adapter, indicator and listeners, each given this module. initData hides the title bar on first
 * use. The back key reads and clears the same firstUse flag, so on a first run the first back
 * press is swallowed.
 */
package com.calderio.tax.info.modules;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ctrl.CirclePageIndicator;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;

import java.util.ArrayList;

/**
 * 使用帮助模块
 */
@SuppressLint("ClickableViewAccessibility")
public class MSheZhiHelp extends MBaseModule implements GestureDetector.OnGestureListener {

	//当前模块页面标题栏
	protected VTitleBar helpTitleBar = null;
	//帮助页面分页展示控件
	protected ViewPager pager = null; 
	//页卡视图集
    protected ArrayList pageViews = null;
	
	@Override
	public void onConnectionChanged(boolean isOnline) {
	}

	@Override
	public void initView() {
		setContentView(R.layout.tax_info_module_shezhihelp);
		
        LayoutInflater inflater = getLayoutInflater();

		pageViews = new ArrayList();
		// Pages are inflated with a null parent, so they stay detached until the pager places
		// them.
		pageViews.add(inflater.inflate(R.layout.tax_info_module_shezhihelp_item1, null));
        pageViews.add(inflater.inflate(R.layout.tax_info_module_shezhihelp_item2, null));
        pageViews.add(inflater.inflate(R.layout.tax_info_module_shezhihelp_item3, null));
        pageViews.add(inflater.inflate(R.layout.tax_info_module_shezhihelp_item4, null));
		
		//初始化标题栏
		helpTitleBar = (VTitleBar) findViewById(R.id.tax_info_titlebar);
		if (helpTitleBar != null) {
			helpTitleBar.setTitleText("使用帮助");
			helpTitleBar.addLeftButton("", new SheZhiHelpCloseListener(this));
		}
		
		//准备滑动帮助页面视图
		pager = (ViewPager) findViewById(R.id.tax_info_shezhihelp_pages);
		if(pager != null){
			SheZhiHelpPagerAdapter pagerAdapter = new SheZhiHelpPagerAdapter(this);
			pager.setAdapter(pagerAdapter);
			// The indicator is looked up only when the pager exists, so a missing pager also
			// leaves the indicator unwired.
			CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
			if (indicator != null) {
				indicator.hideBackground();
				indicator.highlight();
				indicator.setViewPager(pager);
				SheZhiHelpPageChangeListener pageChangeListener = new SheZhiHelpPageChangeListener(this);
				if (pageViews != null) {
					// Only the last page gets a click listener, and that listener is also handed
					// the indicator.
					View lastPageView = (View) pageViews.get(pageViews.size() - 1);
					if (lastPageView != null) {
						lastPageView.setOnClickListener(new SheZhiHelpIndicatorClickListener(this, indicator));
					}
				}
				// One listener object serves both as the indicator's click listener and as its
				// page listener.
				indicator.setOnClickListener(pageChangeListener);
				indicator.setPageListener(pageChangeListener);						
			}			    
		}
	}

	@Override
	public void initData() {
		// On first use the title bar is hidden and the help runs full screen.
		if(AppConfig.firstUse){
			//隐藏标题栏
			helpTitleBar.setVisibility(View.GONE);
		}	    
	}

	@Override
	public void bindEvents() {
		
	}

	@Override
	public void refreshData() {
		
	}

	@Override
	public void onUserChanged() {
		
	}

	@Override
	public void onExit() {
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onBeforeCreate() {
		// requestWindowFeature only takes effect before content is set, so this must run before
		// initView calls setContentView.
		if(AppConfig.firstUse){
			//隐藏上方标题栏
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * All gesture callbacks return false or do nothing, so no gesture is consumed here.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;		
	}
	
	//重写物理按键监听回调, 用于重写返回键监听，直接退出帮助信息
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dispatched = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// On first use back only clears the flag and consumes the key, and the screen
			// stays open; the next back press gets default handling.
			if (AppConfig.firstUse) {
				AppConfig.firstUse = false;
				return true;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		// Keys other than back go straight to the superclass.
		default:
			dispatched = super.onKeyDown(keyCode, event);
			break;
		}
		return dispatched;
	}	
}

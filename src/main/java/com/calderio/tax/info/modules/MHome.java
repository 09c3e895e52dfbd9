/*
 * Runs the tabbed home screen. Five tab buttons map by index onto five page fragments, and
 * onTabSelect is the one path that updates the title bar, the selected button and the visible
 * fragment. initView must run before initData, because initData creates the fragments and selects
 * tab 0 through tabButtons. currentTab is shared state: bindEvents, refreshData and onUserChanged
 * act only on the page that is current, and onTabSelect hides fragments[currentTab] before it
 * moves to the new index.
 */
package com.calderio.tax.info.modules;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.info.R;
import com.calderio.tax.info.fragment.AppGridFragment;
import com.calderio.tax.info.fragment.FriendsFragment;
import com.calderio.tax.info.fragment.GroupFragment;
import com.calderio.tax.info.fragment.RecentFragment;
import com.calderio.tax.info.fragment.SettingsFragment;
import com.calderio.tax.info.views.VTitleBar;

public class MHome extends MBaseModule
{
	/**
	 * Indexed 0 to 4 in the same order as fragments, so one tab index picks both a button and its
	 * page.
	 */
	private Button[] tabButtons;
	private RecentFragment messageFragment;
	private FriendsFragment friendFragment;
	private GroupFragment groupFragment;
	private AppGridFragment appFragment;
	private SettingsFragment settingsFragment;
    private Fragment[] fragments;
	/**
	 * Index of the page shown now; it starts at 0, which matches the message page that initData
	 * shows.
	 */
	private int currentTab;
	protected String pendingTitle = null;
	protected Intent pendingIntent = null;
	private TextView badgeView = null;
	private int selectedTab = 0;

	protected TextView titleView = null;
	public final String sessionLabel = "会话";
	public final String friendLabel = "好友";
	public final String groupLabel = "群组";
	public final String appLabel = "应用";
	public final String settingsLabel = "设置";
	String currentTitle = "";

	@Override
	public final void onConnectionChanged(final boolean isConnected)
	{

	}

	/**
	 * Replaces any right-side buttons with one button that carries the given text and icon; the
	 * listener gets the tab index. Does nothing when titleBar is null.
	 */
	private void showTitleBar(final String title, int selectedTab,int iconResId )
	{
		if(titleBar!=null)
		{
			this.currentTitle = title;

			titleBar.clearRightButtons();

			final HomeAddClickListener l = new  HomeAddClickListener(this,selectedTab);
			titleBar.addRightButton(this.currentTitle,iconResId,l);

		}
	}

	@Override
	public final void initView()
	{
		setContentView(R.layout.tax_home);

		titleBar = (VTitleBar)findViewById(R.id.tax_info_titlebar);
		tabButtons = new Button[5];
		tabButtons[0] = (Button)findViewById(R.id.btn_message);
		tabButtons[1] = (Button)findViewById(R.id.btn_friend);
		tabButtons[2] = (Button)findViewById(R.id.btn_group);
		tabButtons[3] = (Button)findViewById(R.id.btn_app);
		tabButtons[4] = (Button)findViewById(R.id.btn_set);
	}

	@Override
	public final void initData()
	{
        messageFragment = new RecentFragment();
        friendFragment = new FriendsFragment();
        groupFragment = new GroupFragment();
        appFragment = new AppGridFragment();
        settingsFragment = new SettingsFragment();

		// Order must match tabButtons. Only the first two pages are added here; the group, app and
		// settings pages are added to the container the first time they are selected.
		fragments = new Fragment[] {messageFragment,friendFragment, groupFragment, appFragment,settingsFragment};

		// add the message and friend pages, hide the friend page and show the message page
		getSupportFragmentManager().beginTransaction()
		   .add(R.id.fragment_container, messageFragment)
		   .add(R.id.fragment_container, friendFragment)
		   .hide(friendFragment)
		   .show(messageFragment)
		   .commit();

		selectedTab = 0;
		// Because currentTab and selectedTab are both 0, no fragment transaction runs here; the
		// call only sets the title, the title-bar button and the selected state of button 0.
		onTabSelect(tabButtons[selectedTab]);

		tabButtons[0].setSelected(true);
	}

	@Override
	public final void bindEvents()
	{
		switch (this.currentTab)
		{
		case 0:
			if(messageFragment!=null)
			{
				messageFragment.loadRecent();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void refreshData()
	{
		if(currentTab==2&&groupFragment!=null)
		{
			this.groupFragment.refreshGroupList();
		}
	}

	@Override
	public final void onUserChanged()
	{
		if(currentTab==1&&friendFragment!=null)
		{
			friendFragment.refreshGroups();
		}

	}

	@Override
	public final void onExit()
    {
		
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
		this.checkUpgrade(false,false);
    }
   
    @Override
    protected void onDestroy()
    {
	 	super.onDestroy();
    }

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean result = false;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:

			// Back is always consumed and routed to confirmExit, so this key never triggers the
			// default finish.
			result = true;
			confirmExit();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The screen closes on resume while this flag is set; MLogin.loginSucceeded clears it
		// before starting this screen, otherwise the screen would close at once.
		if(AppConfig.userLoggedOut)
		{
           finish();
		}
	}
    
    public void onTabSelect(View v)
    {
    	// An unknown view id leaves selectedTab at its last value, so the same tab is simply set
    	// up again.
    	switch(v.getId())
		{
			case R.id.btn_message:

				selectedTab = 0;
				setTitleText(this.titleBar,sessionLabel);
				break;

			case R.id.btn_friend:

				selectedTab = 1;
				setTitleText(this.titleBar,friendLabel);
				break;

			case R.id.btn_group:

				selectedTab = 2;
				setTitleText(this.titleBar,groupLabel);
				break;

			case R.id.btn_app:

				selectedTab = 3;
				setTitleText(this.titleBar,appLabel);
				break;

			case R.id.btn_set:

				selectedTab = 4;
				setTitleText(this.titleBar,settingsLabel);
				break;

				default:
				break;
		}

        // Tabs 0 to 2 get a single icon button with empty text; tabs 3 and 4 get none.
        switch(selectedTab)
        {
			case 0:

				this.showTitleBar("",selectedTab,R.drawable.personal_center);
				break;
			case 1:

				this.showTitleBar("",selectedTab,R.drawable.btn_add);
				break;

			case 2:

				this.showTitleBar("",selectedTab,R.drawable.btn_add);
				break;

			case 3:

				this.titleBar.clearRightButtons();
				break;

			case 4:

				this.titleBar.clearRightButtons();
				break;

			default:

			break;
        }

		if(badgeView!=null&&badgeView.getVisibility()!=View.VISIBLE)
		{
			badgeView.setVisibility(View.VISIBLE);
		}

		// Reselecting the current tab skips the transaction. Example: going from tab 0 to tab 3
		// hides fragments[0], adds fragments[3] on this first visit and then shows it; a later
		// return to tab 3 only shows it.
		if(currentTab!=selectedTab)
		{
			// hide the old page, add the new one if it is not added yet and show it
			android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(fragments[currentTab]);

			if(!fragments[selectedTab].isAdded())
			{
				ft.add(R.id.fragment_container, fragments[selectedTab]);
			}

			ft.show(fragments[selectedTab]).commit();
        }

		// The buttons are updated before currentTab changes, because the old index is needed to
		// deselect the previous button.
		tabButtons[currentTab].setSelected(false);
		tabButtons[selectedTab].setSelected(true);
		currentTab = selectedTab;
    }
}

/*
 * Shows a group's members in a list, using the GroupMember list passed as the 'gmember' extra when
 * the 'state' extra is 1. initView reads the extras and must run before initData, which builds the
 * adapter only when a list arrived.
 */
package com.calderio.tax.info.modules;

import android.widget.ListView;

import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;

import java.util.ArrayList;

public class MGroupMemberList extends MBaseModule
{

	private com.calderio.tax.adapter.GroupMemberAdapter adapter;

	private ListView listView;

	private ArrayList members;

	private int viewMode = 0;

	@Override
	public final void onConnectionChanged(boolean isConnected)
	{

	}

	@Override
	public final void initView()
	{
		setContentView(R.layout.tax_info_validation);

		// This is 0 when no state extra is given. A value of 2 only changes the title and leaves
		// members null, so the list stays empty.
		viewMode = getIntent().getIntExtra("state", 0);

		titleBar = (VTitleBar) findViewById(R.id.tax_info_titlebar);
		if (titleBar != null)
		{
			if (viewMode == 1)
			{
				titleBar.setTitleText("群成员");

				members = getIntent()
						.getParcelableArrayListExtra("gmember");
			}

			if (viewMode == 2)
			{
				titleBar.setTitleText("群资料");
			}

			titleBar.addLeftButton("", new GroupMemberListCloseListener(MGroupMemberList.this));
		}
		listView = (ListView) findViewById(R.id.lvinfo);

	}

	@Override
	public final void initData()
	{
		if (members != null)
		{
			adapter = new com.calderio.tax.adapter.GroupMemberAdapter(this, members);
		}

		// Without members, no adapter is set and no item click listener is attached.
		if (listView != null && adapter != null)
		{
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new GroupMemberItemClickListener(MGroupMemberList.this));
		}
	}

	@Override
	public final void bindEvents()
	{
	}

	@Override
	public final void refreshData()
	{
	}

	@Override
	public final void onUserChanged()
	{
	}

	@Override
	public final void onExit()
	{
	}

}

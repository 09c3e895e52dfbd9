/*
 * Lists the stored push messages for the current user, read from the app database into a
 * MessageListAdapter. Item clicks go to PopMsgItemClickListener.
 */
package com.calderio.tax.info.modules;

import android.widget.ListView;
import android.widget.TextView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.adapter.MessageListAdapter;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;

import java.util.ArrayList;

public class MPopMsg extends MBaseModule
{
	private MessageListAdapter messageAdapter;
	private ListView listView;
	private TextView emptyView;
	
	@Override
	public final void onConnectionChanged(final boolean isConnected)
	{
		
	}
	
	@Override
	public final void initView()
	{
		setContentView(R.layout.tax_info_validation);

		titleBar = (VTitleBar)findViewById(R.id.tax_info_titlebar);

		if(titleBar!=null)
		{
			titleBar.setTitleText("推送消息");
			titleBar.addLeftButton("",new PopMsgCloseListener(this));
		}

		listView = (ListView)findViewById(R.id.lvinfo);
		emptyView = (TextView)findViewById(R.id.empty);
		// When there is no adapter or the list is empty, the list shows emptyView instead.
		listView.setEmptyView(emptyView);
	}

	ArrayList messages;

	@Override
	public final void initData()
	{
        // Without a current user id, no query runs and messages stays null. Then no adapter is
        // made and setAdapter receives null, so the empty view stays visible.
        if(AppConfig.currentUserId!=null)
        {
	        final ImApp app = (ImApp)getApplication();
	    	messages = app.getDbHelper().loadPopmsgs(AppConfig.currentUserId);
        }

		if(messages!=null)
	    {
			messageAdapter = new MessageListAdapter(this, messages);
        }

		if(this.listView!=null)
		{
			listView.setAdapter(messageAdapter);
			listView.setOnItemClickListener(new PopMsgItemClickListener(this));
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

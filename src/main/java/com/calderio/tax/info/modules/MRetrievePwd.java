/*
 * Shows the password retrieval screen. It sets the layout, titles the bar, closes through
 * RetrievePwdCloseListener and hands the retrieve button to RetrievePwdEmptyClickListener; all
 * other lifecycle hooks are empty.
 */
package com.calderio.tax.info.modules;

import android.os.Bundle;
import android.widget.Button;

import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;

public class MRetrievePwd extends MBaseModule
{
	protected VTitleBar titleBar6 = null;
	protected Button retrieveButton = null;

	@Override
	public final void onConnectionChanged(final boolean isConnected)
	{
		
	}
	
	@Override
	public final void initView()
	{
		setContentView(R.layout.tax_retrievepwd);

		VTitleBar titleBar = (VTitleBar)findViewById(R.id.tax_info_titlebar);

		// The title and close button are set only when the layout has a title bar. This local bar
		// is separate from the titleBar6 field, which stays null.
		if(titleBar!=null)
		{
			titleBar.setTitleText("找回密码");
			titleBar.addLeftButton("",new RetrievePwdCloseListener(this));
		}
		
		this.retrieveButton = (Button)findViewById(R.id.tax_btn_retrievepwd);
		
		if(this.retrieveButton!=null)
		{
			this.retrieveButton.setOnClickListener(new RetrievePwdEmptyClickListener(this));
		}
	}

	@Override
	public final void initData()
	{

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
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	}

}

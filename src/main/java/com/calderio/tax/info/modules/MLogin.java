/*
 * Shows the login form, prefilled from the account and password kept in AppConfig, and wires its
 * links and submit button to listeners. While the screen is resumed, loginReceiver listens for
 * four broadcast actions. loginSucceeded then stores the entered credentials, opens MHome and
 * closes this screen.
 */
package com.calderio.tax.info.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;
import com.calderio.tax.service.ImWebSocketService;

public class MLogin extends MBaseModule
{
    protected VTitleBar titleBar3 = null;
	protected TextView registerLink = null;
	protected Button loginButton = null;
	protected TextView retrievePwdLink = null;
	protected EditText usernameInput = null;
	protected EditText passwordInput = null;
	protected TextView statusView = null;

	/**
	 * Order matters: the logged-out flag is cleared before MHome starts, because MHome.onResume
	 * finishes itself while that flag is set. The credentials are read from the input fields and
	 * become the defaults that initData shows next time, and progress is dismissed before finish
	 * closes this screen.
	 */
	static void loginSucceeded(final MLogin login)
	{
		final Intent intent = new Intent(login, MHome.class);
		AppConfig.userLoggedOut = false;
		// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MHome in the task
		// instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		login.startActivity(intent);
		AppConfig.currentUserAccount = login.usernameInput.getText().toString();
		AppConfig.currentUserPassword = login.passwordInput.getText().toString();
		((ImApp) login.getApplication()).getPushMsgPrefs().setUsername(AppConfig.currentUserAccount);
		login.dismissProgress();
		login.finish();
	}

	protected final synchronized void startWebSocketService(final Context context, final String loginJson)
	{
		final Intent intent = new Intent(context, ImWebSocketService.class);
		// The login JSON reaches ImWebSocketService as the extra keyed loginmsg.
		intent.putExtra("loginmsg", loginJson);
		startService(intent);
	}

	@Override
	public final void onConnectionChanged(final boolean isConnected)
	{

	}

	@Override
	public final void initView()
	{
		setContentView(R.layout.tax_login);
		registerLink = (TextView) findViewById(R.id.tax_btn_regist);

		if (registerLink != null)
		{
			registerLink.setOnClickListener(new LoginRegisterClickListener(this));
		}

		loginButton = (Button) findViewById(R.id.tax_btn_login);

		if (loginButton != null)
		{
			loginButton.setOnClickListener(new LoginSubmitListener(this));
		}

		retrievePwdLink = (TextView) findViewById(R.id.tax_btn_retrievepwd);

		if (retrievePwdLink != null)
		{
			retrievePwdLink.setOnClickListener(new LoginRetrievePwdClickListener(this));
		}

		usernameInput = (EditText) findViewById(R.id.tax_edt_username);
		passwordInput = (EditText) findViewById(R.id.tax_edt_password);
	}

	@Override
	public final void initData()
	{
		if (this.usernameInput != null && this.usernameInput != null)
		{
			usernameInput.addTextChangedListener(new LoginTextWatcher(this));
		}

		// The cursor is placed after the prefilled account, so typing continues from its end.
		usernameInput.setText(AppConfig.currentUserAccount);
		usernameInput.requestFocus();
		usernameInput.setSelection(usernameInput.getText().length());

		passwordInput.setText(AppConfig.currentUserPassword);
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
 
    @Override
    protected void onDestroy()
    {
	 	super.onDestroy();
    }

	/**
	 * Created with the activity and reused for each register and unregister pair.
	 */
	protected BroadcastReceiver loginReceiver = new LoginStatusReceiver(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;

		switch (keyCode)
		{
		    case KeyEvent.KEYCODE_BACK:

		        // Settings are saved before the default back handling, which may finish the
		        // activity.
		        saveSettings(this);
				handled = super.onKeyDown(keyCode, event);
		        break;

	        default:
		        handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Any progress indicator left from before the screen was hidden is dismissed on return.
		dismissProgress();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.calderio.Login");
		filter.addAction("com.calderio.file");
		filter.addAction("com.calderio.timeout");
		filter.addAction("com.calderio.exit");
		// Registered in onResume and unregistered in onStop, so broadcasts reach this screen only
		// between those callbacks.
		registerReceiver(loginReceiver, filter);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (loginReceiver != null)
		{
			unregisterReceiver(loginReceiver);
		}
	}
}

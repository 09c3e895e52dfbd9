package com.calderio.tax.info.fragment;

import android.content.DialogInterface;

import com.calderio.tax.info.modules.MHome;

 final class ConfirmLogoutListener implements DialogInterface.OnClickListener
{
	 final SettingsFragment owner;
	 ConfirmLogoutListener(SettingsFragment fragment)
		{
			super();
			owner=fragment;
			
		}

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // finish() runs before logout(). owner.c() must be an MHome for the cast to succeed.
        owner.c().finish();
      ((MHome)owner.c()).logout();
    }
}

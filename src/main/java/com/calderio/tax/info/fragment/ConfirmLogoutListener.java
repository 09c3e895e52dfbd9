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
    public final void onClick(DialogInterface dialog, int which)
    {
        // finish() runs before logout(). owner.getActivity() must be an MHome for the cast to succeed.
        owner.getActivity().finish();
      ((MHome)owner.getActivity()).logout();
    }
}
